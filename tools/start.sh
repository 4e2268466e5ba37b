#!/usr/bin/env bash
# Starts the program: builds it, then runs the launcher activity (or, with "example", the example
# host) under Robolectric with the stand-in server, reading commands from standard input.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start-classpath.txt >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dstart.mode="${1:-app}" \
  -cp "target/test-classes:target/classes:$(cat target/start-classpath.txt)" start.Host
