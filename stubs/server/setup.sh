#!/usr/bin/env bash
# Makes the setting that points the SDK's servers at the stand-in in this folder:
#   <out>/hosts       every host name that an http(s) URL in the sources names, mapped to <ip>
#   <out>/server.p12  a TLS key for the stand-in, with those names as subject alternative names (password changeit)
# Usage: setup.sh <out> <ip>
set -euo pipefail
out=$1 ip=$2
top=$(cd "$(dirname "$0")/../.." && pwd)
mkdir -p "$out"
hosts=$(grep -rhoE 'https?://[A-Za-z0-9.-]+' --include='*.java' "$top/001_sdk" "$top/002_slidebar" | sed -E 's#^https?://##' | sort -u)
printf '%s\n' "$hosts" | sed "s/^/$ip /" > "$out/hosts.new"
if ! cmp -s "$out/hosts.new" "$out/hosts" || [ ! -f "$out/server.p12" ]; then
  san=$(printf '%s\n' "$hosts" localhost | sed 's/^/dns:/' | paste -sd, -)
  rm -f "$out/server.p12"
  keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san,ip:$ip" >/dev/null 2>&1
fi
mv "$out/hosts.new" "$out/hosts"
