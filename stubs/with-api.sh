#!/usr/bin/env bash
# Stand-in for the SDK's backend: starts stubs/ApiServer.java on 127.0.0.1:443, runs the given
# command while it serves, then stops it and exits with the command's status. The key pair for
# the backend's host names and the trust store that the SDK's JVM reads are made under
# target/stubs/ when missing.
set -u
cd "$(dirname "$0")/.." || exit 1
dir=target/stubs
if [ ! -f "$dir/truststore.p12" ]; then
    mkdir -p "$dir"
    keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 3650 -dname CN=sdk.api.example \
        -ext SAN=dns:sdk.api.example,dns:sdk-service.api.example,dns:sdk-sandbox.api.example,dns:localhost \
        -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit || exit 1
    keytool -exportcert -rfc -alias api -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt" || exit 1
    keytool -importcert -noprompt -alias api -file "$dir/server.crt" \
        -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit || exit 1
fi
java stubs/ApiServer.java &
pid=$!
trap 'kill $pid 2>/dev/null; wait $pid 2>/dev/null' EXIT
for _ in $(seq 100); do
    kill -0 $pid 2>/dev/null || { echo "ApiServer did not start" >&2; exit 1; }
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    sleep 0.2
done
"$@"
