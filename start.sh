#!/usr/bin/env bash
# Starts the stand-ins and the app in Robolectric (see README.md); commands are read from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=9 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=9 -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" host.Start "$@"
