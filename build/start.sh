#!/bin/bash
# Builds the app and starts it in Robolectric from a terminal (stubs/host), with the stand-in server in-process.
#   bash build/start.sh           the app; commands come from standard input (typed or piped)
#   bash build/start.sh server    the stand-in server alone (port 8089, or the port given next)
set -euo pipefail
cd "$(dirname "$0")/.."
# the build gets no stdin (it must not eat piped commands); its log goes to a file, its errors to stderr
mkdir -p target
mvn -B test-compile </dev/null >target/start-build.log 2>&1 ||
  { grep -E 'error:|ERROR' target/start-build.log | head -60 >&2; exit 1; }
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt </dev/null >&2
main=stubhost.HostKt
if [ "${1:-}" = server ]; then main=stubserver.StubServerKt; shift; fi
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx2g \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" "$main" "$@"
