#!/usr/bin/env bash
# Builds the program and starts it, with this folder as its working folder.
# Without a display, run it as: xvfb-run -a ./start.sh
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
# The licence-server stand-in (stubs/keyserver) on this machine; the program reaches it as its
# HTTP proxy, so no request leaves the machine.
KEYSERVER_PORT=${KEYSERVER_PORT:-18731}
java -cp target/classes keyserver.LicenseServerStandIn "$KEYSERVER_PORT" &
KEYSERVER=$!
trap 'kill $KEYSERVER' EXIT
java --add-exports java.desktop/sun.awt=ALL-UNNAMED \
  --add-exports java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED \
  -Duser.language=en -Duser.country=US \
  -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$KEYSERVER_PORT" \
  -cp "target/order-shipping-1.0.0.jar:$(cat target/classpath.txt)" \
  com.selsavio.base.Application "$@"
