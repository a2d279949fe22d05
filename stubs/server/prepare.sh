#!/usr/bin/env bash
# Runs at process-test-resources (exec-maven-plugin): writes target/server/hosts, the hosts file of
# the test JVM (stubs/server/hosts with 127.0.0.1 replaced by $1, -Dserver.address), and makes the
# replacement server's HTTPS key pair with keytool (target/server/keystore.jks, every host name of
# the hosts file as a SAN), which the server uses and the test JVM trusts. $1: the loopback address.
set -euo pipefail
out=target/server
mkdir -p "$out"
sed "s/^127\.0\.0\.1\b/$1/" stubs/server/hosts > "$out/hosts.new"
cmp -s "$out/hosts.new" "$out/hosts" && rm "$out/hosts.new" || mv "$out/hosts.new" "$out/hosts"
if [ ! -f "$out/keystore.jks" ] || [ stubs/server/hosts -nt "$out/keystore.jks" ]; then
  san=$(grep -v '^\s*#' stubs/server/hosts | awk '{for (i = 2; i <= NF; i++) printf ",dns:%s", $i}')
  rm -f "$out/keystore.jks"
  keytool -genkeypair -keystore "$out/keystore.jks" -storetype JKS -storepass changeit -keypass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=replacement-server \
    -ext "SAN=${san#,}" > "$out/keytool.log" 2>&1
fi
