#!/usr/bin/env bash
# Starts the program: the backend stand-in (stubs/server) and then the app in Robolectric, its
# Android host here, from its launcher activity. Leaves target/screenshot.png and target/app.log.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:$(cat target/classpath.txt)" com.prinorix.stubserver.StubServer 8089 &
server=$!
trap 'kill $server' EXIT
mvn -q -B surefire:test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
echo "screen: target/screenshot.png, log: target/app.log"
