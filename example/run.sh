#!/usr/bin/env bash
# Starts the example game under Robolectric with the servers' stand-in; commands are read from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
ip=${STUB_IP:-127.0.0.1}
mvn -q -Dstub.ip="$ip" test-compile dependency:build-classpath -Dmdep.outputFile=target/example.classpath -Dmdep.includeScope=test </dev/null
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=target/stubs/hosts \
  -Djavax.net.ssl.trustStore=target/stubs/server.p12 -Djavax.net.ssl.trustStorePassword=changeit -Dstub.ip="$ip" -Ddemo.phone="${DEVICE_PHONE-13800138000}" \
  -cp "target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/example.classpath)" com.ixlero.demo.Launcher "$@"
