#!/usr/bin/env bash
# The start: builds, then runs the app in its host (Robolectric) against the server stand-in and
# prints the launcher screen's texts; on x86_64 it also writes target/screenshots/start.png.
cd "$(dirname "$0")/.."
runner=AppStart
[ "$(uname -m)" = x86_64 ] && runner=AppStartPng
exec mvn -B test -Dtest="$runner" -Dsurefire.failIfNoSpecifiedTests=false "$@"
