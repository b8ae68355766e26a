#!/bin/bash
# Reaches the print server's hosts, as the shop's code names them, on this machine: a JVM hosts
# file mapping them to 127.0.0.1, a key for the print server stand-in valid for those names, and
# a trust store holding its certificate. The names are read from the code, not written here.
set -e
cd "$(dirname "$0")/.."
D=target/print-server
mkdir -p $D
hosts=$(grep -ohE 'https://[a-z0-9.-]*webservices[a-z0-9.-]*' \
  src/main/java/com/elsadex/libs/spa/FujifilmSPASDKActivity.java \
  src/main/java/com/elsadex/libs/spa/models/spaApi/SPAEnvironmentConfig.java | sed 's|https://||' | sort -u)
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "127.0.0.1 $h"; done; } > $D/hosts
if [ ! -f $D/trust.p12 ]; then
  san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
  keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=print-server" -ext "SAN=$san" -keystore $D/server.p12 -storetype PKCS12 -storepass changeit
  keytool -exportcert -alias server -keystore $D/server.p12 -storepass changeit -file $D/server.crt
  keytool -importcert -noprompt -alias server -file $D/server.crt -keystore $D/trust.p12 \
    -storetype PKCS12 -storepass changeit
fi
