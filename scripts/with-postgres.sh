#!/usr/bin/env bash
# Runs the given command against a throwaway PostgreSQL on a local port, then stops it.
# Usage: bash scripts/with-postgres.sh mvn -B test
set -euo pipefail

port=${PGPORT_FOR_TESTS:-55432}
if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
    apt-get update -qq && apt-get install -y -qq postgresql >/dev/null
fi
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)

# PostgreSQL refuses to run as root: run it as the postgres user then
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

dir=$(mktemp -d)
[ "$(id -u)" = 0 ] && chown postgres "$dir"
stop() {
    as_pg "$bin/pg_ctl" -D "$dir/data" -m fast stop >/dev/null 2>&1 || true
    rm -rf "$dir"
}
trap stop EXIT

as_pg "$bin/initdb" -D "$dir/data" -U postgres --auth=trust -E UTF8 >/dev/null
as_pg "$bin/pg_ctl" -D "$dir/data" -l "$dir/postgres.log" -w \
    -o "-p $port -k $dir -c listen_addresses=localhost" start >/dev/null
as_pg "$bin/createdb" -h localhost -p "$port" -U postgres finance

export SPRING_DATASOURCE_URL="jdbc:postgresql://localhost:$port/finance"
export SPRING_DATASOURCE_USERNAME=postgres
export SPRING_DATASOURCE_PASSWORD=
"$@"
