#!/bin/sh
# Stand-in for the app's server: makes the stand-in's certificate, target/stubs/stub.p12 (PKCS12,
# password "changeit"), with a SAN dns: entry for each host name in stubs/hosts. The same file is
# the server's key store and the app JVM's trust store. Also writes target/stubs/stub.pem for curl.
set -e
cd "$(dirname "$0")/.."
out=target/stubs
mkdir -p "$out"
rm -f "$out/stub.p12" "$out/stub.pem"
san=$(grep -v '^[[:space:]]*#' stubs/hosts | awk 'NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }')
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=stub-server.example" -ext "SAN=$san" \
    -keystore "$out/stub.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore "$out/stub.p12" -storetype PKCS12 \
    -storepass changeit -file "$out/stub.pem"
