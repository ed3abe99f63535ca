#!/usr/bin/env bash
# Builds the app and runs it here: "./run.sh test" runs the tests, "./run.sh start" starts the app
# under Robolectric and writes PNGs of its windows to target/screens. Installs what the machine
# lacks first.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v mvn >/dev/null \
        || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res maven >/dev/null
fi
case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ;;
    *) echo "usage: $0 [test|start]" >&2; exit 2 ;;
esac
