#!/usr/bin/env bash
# Creates <outDir>/stand-in.p12 (the key and certificate of ServiceStandIn, password "changeit")
# and <outDir>/stand-in-trust.p12 (a trust store holding only that certificate), unless they exist.
set -e
out="${1:?usage: make-keystore.sh <outDir>}"
mkdir -p "$out"
if [ ! -f "$out/stand-in.p12" ]; then
  rm -f "$out/stand-in-trust.p12" "$out/stand-in.crt"
  keytool -genkeypair -keystore "$out/stand-in.p12" -storetype PKCS12 -storepass changeit \
    -alias stand-in -keyalg RSA -keysize 2048 -validity 36500 -dname CN=stand-in \
    -ext san=dns:www.instagram.com,dns:instagram.com,dns:i.instagram.com,dns:media.stand-in.test,ip:127.0.0.1
fi
if [ ! -f "$out/stand-in-trust.p12" ]; then
  keytool -exportcert -keystore "$out/stand-in.p12" -storepass changeit -alias stand-in -file "$out/stand-in.crt"
  keytool -importcert -noprompt -keystore "$out/stand-in-trust.p12" -storetype PKCS12 -storepass changeit \
    -alias stand-in -file "$out/stand-in.crt"
  rm -f "$out/stand-in.crt"
fi
