#!/bin/bash
# Installs (on a new machine) and starts MariaDB from Debian's packages, then loads the schema that ships with the code.
set -e
cd "$(dirname "$0")/.."
if ! command -v mariadbd >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
mysqladmin -uroot status >/dev/null 2>&1 || service mariadb start >/dev/null
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS raymedi;
CREATE USER IF NOT EXISTS 'raymedi'@'localhost' IDENTIFIED BY 'raymedi';
GRANT ALL ON raymedi.* TO 'raymedi'@'localhost';
-- dbstatus.do (SHOW ENGINE INNODB STATUS, processlist of all users)
GRANT PROCESS ON *.* TO 'raymedi'@'localhost';
SQL
for f in src/main/resources/sql/*.sql; do
	[ -f "$f" ] && mysql -uroot raymedi < "$f"
done
echo "MariaDB is up with database raymedi"
scripts/hq-db.sh
