#!/usr/bin/env bash
# Starts the app here: the stand-in Core API server (stubs/) on 127.0.0.1, seeded with the app's
# own res/ files, then MainActivity under Robolectric, which prints each screen's text (and saves
# target/*.png where native graphics run). Usage: build/start.sh [EMAIL PASSWORD] to log in too.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8080}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -cp "target/test-classes:target/classes:$(cat target/cp.txt)" stubs.CoreApiStubKt --port "$port" \
  --seed acme=src/main/res acme:ana@acme.test:secret acme:bob@acme.test:secret2:123456 &
trap 'kill $!' EXIT
graphics=()
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
mvn -B surefire:test -Dtest=AppStart "${graphics[@]}" -Dcore.url="http://127.0.0.1:$port" -Dcore.login="$*" | grep -E '== |ERROR|FAIL'
