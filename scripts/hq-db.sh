#!/bin/bash
# Starts the HQ database server that WebReporter's realm (webreporter.auth.DBConnection, base product HQ) connects
# to: MySQL dialect on port 6033, database raymedi_hq, user raymedi with the password DBConnection names.
# A second MariaDB server from Debian's packages (installed by scripts/db.sh) with its own data directory; the
# schema is the program's schema.sql. Called by scripts/db.sh.
set -e
cd "$(dirname "$0")/.."
DIR=/var/lib/mysql-hq
SOCK=/run/mysqld/mysqld-hq.sock
if ! mysqladmin --socket=$SOCK -uroot ping >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	if [ ! -d $DIR/mysql ]; then
		mariadb-install-db --no-defaults --user=mysql --datadir=$DIR >/dev/null
	fi
	nohup mariadbd --no-defaults --user=mysql --datadir=$DIR --port=6033 --bind-address=127.0.0.1 --socket=$SOCK \
		--pid-file=/run/mysqld/mysqld-hq.pid > /tmp/mariadb-hq.log 2>&1 &
	for i in $(seq 1 30); do
		mysqladmin --socket=$SOCK -uroot ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
mysql --socket=$SOCK -uroot <<SQL
CREATE DATABASE IF NOT EXISTS raymedi_hq;
CREATE USER IF NOT EXISTS 'raymedi'@'localhost' IDENTIFIED BY 'CHANGE_ME_HQ_PASSWORD';
GRANT ALL ON raymedi_hq.* TO 'raymedi'@'localhost';
SQL
for f in src/main/resources/sql/*.sql; do
	[ -f "$f" ] && mysql --socket=$SOCK -uroot raymedi_hq < "$f"
done
echo "HQ database server is up on port 6033 with database raymedi_hq"
