#!/usr/bin/env bash
# Builds quareTor and runs every test on a clean checkout: installs what is missing with apt-get,
# starts MariaDB on 127.0.0.1:3306 with the test databases and user, and runs the tests under Xvfb.
set -euo pipefail
cd "$(dirname "$0")/.."

need=()
command -v xvfb-run >/dev/null || need+=(xvfb)
dpkg -s libgtk-3-0 >/dev/null 2>&1 || need+=(libgtk-3-0)
command -v mariadbd >/dev/null || need+=(mariadb-server)
command -v mvn >/dev/null || need+=(maven)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

sql() { mariadb --protocol=tcp -h 127.0.0.1 -P 3306 -uroot "$@"; }
if ! sql -e 'select 1' >/dev/null 2>&1; then
    data=$(mktemp -d /tmp/quareTor-mariadb.XXXXXX)
    mariadb-install-db --user=root --datadir="$data" --auth-root-authentication-method=normal >/dev/null
    mariadbd --user=root --datadir="$data" --bind-address=127.0.0.1 --port=3306 \
        --socket="$data/mysqld.sock" >"$data/server.log" 2>&1 &
    for _ in $(seq 60); do sql -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi
sql <<'SQL'
CREATE DATABASE IF NOT EXISTS quaretor_accounts;
CREATE DATABASE IF NOT EXISTS quaretor_reports;
CREATE USER IF NOT EXISTS 'quaretor'@'127.0.0.1' IDENTIFIED BY 'quaretor';
CREATE USER IF NOT EXISTS 'quaretor'@'localhost' IDENTIFIED BY 'quaretor';
GRANT ALL ON quaretor_accounts.* TO 'quaretor'@'127.0.0.1', 'quaretor'@'localhost';
GRANT ALL ON quaretor_reports.* TO 'quaretor'@'127.0.0.1', 'quaretor'@'localhost';
FLUSH PRIVILEGES;
SQL

xvfb-run -a -s "-screen 0 1600x1000x24" mvn -B verify
