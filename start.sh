#!/usr/bin/env bash
# Builds the program and starts it, with this folder as its working folder.
# Without a display, run it as: xvfb-run -a ./start.sh
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java --add-exports java.desktop/sun.awt=ALL-UNNAMED \
  --add-exports java.base/sun.reflect.generics.reflectiveObjects=ALL-UNNAMED \
  -Duser.language=en -Duser.country=US \
  -cp "target/order-shipping-1.0.0.jar:$(cat target/classpath.txt)" \
  com.selsavio.base.Application "$@"
