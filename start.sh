#!/usr/bin/env bash
# Starts the app: the stand-in backend (stubs/backend) on 127.0.0.1, then the sign-in screen under
# Robolectric with the backend setting pointed at it. Usage: bash start.sh [TRACKING_ID] [PORT]
set -eu
cd "$(dirname "$0")"
port=${2:-8093}
python3 stubs/backend/server.py "$port" 2>/dev/null &
trap 'kill $!' EXIT
sleep 1
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dtracker.api.url="http://127.0.0.1:$port/backend/api/" ${1:+-Dtracker.id="$1"}
