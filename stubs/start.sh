#!/usr/bin/env bash
# The start command: builds the app, then runs the phone's part (stubs/host/phone/Phone.java) under Robolectric.
# It launches the app as the launcher does and reads one command a line from standard input ("help" lists them).
set -eu
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" phone.Phone 2>target/phone-log.txt
