#!/usr/bin/env bash
# Starts the app's backend on loopback: PostgreSQL, then Parse Server on http://localhost:1337/parse/,
# and loads drinks.json when the server has no drinks yet.
set -eu
cd "$(dirname "$0")"
PG=/usr/lib/postgresql/15/bin
DATA=${BEERFEST_DATA:-/tmp/derby-beerfest}
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

[ -x $PG/initdb ] || { apt-get update -qq && apt-get install -y -qq postgresql; }
[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund
mkdir -p "$DATA"
[ "$(id -u)" = 0 ] && chown postgres "$DATA"
[ -d "$DATA/pg" ] || as_postgres $PG/initdb -D "$DATA/pg" -U postgres -A trust >/dev/null
as_postgres $PG/pg_ctl status -D "$DATA/pg" >/dev/null ||
  as_postgres $PG/pg_ctl start -w -D "$DATA/pg" -l "$DATA/pg.log" -o "-c listen_addresses=127.0.0.1 -p 5433 -k $DATA"
as_postgres $PG/psql -h 127.0.0.1 -p 5433 -U postgres -tAc "select 1 from pg_database where datname='beerfest'" | grep -q 1 ||
  as_postgres $PG/createdb -h 127.0.0.1 -p 5433 -U postgres beerfest

if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
  PARSE_SERVER_LOGS_FOLDER=$DATA/logs nohup node_modules/.bin/parse-server config.json >"$DATA/parse.log" 2>&1 &
  for i in $(seq 60); do curl -sf http://127.0.0.1:1337/parse/health >/dev/null && break; sleep 1; done
  curl -sf http://127.0.0.1:1337/parse/health >/dev/null || { tail -20 "$DATA/parse.log"; exit 1; }
fi
node seed.js
echo "Parse Server is running on http://localhost:1337/parse/ (log: $DATA/parse.log)"
