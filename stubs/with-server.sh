#!/usr/bin/env bash
# Runs a command with the stub weather and theme server up: points the servers' host names at
# this machine (/etc/hosts) when they aren't yet, starts stubs/StubServer.java on port 80, runs
# the command, and stops the server.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! grep -q "weather-service.example" /etc/hosts; then
    echo "127.0.0.1 weather-service.example weather-search.example weather.example theme-server.example" >> /etc/hosts
fi
java stubs/StubServer.java > /tmp/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 60); do
    if (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
        break
    fi
    sleep 0.5
done
"$@"
