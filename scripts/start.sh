#!/bin/bash
# Starts the program with all it needs: MariaDB with its schema, the stand-ins, then the webapp in Tomcat 6
# at http://localhost:8080/raymedi
set -e
cd "$(dirname "$0")/.."
scripts/db.sh
scripts/memcached.sh
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
scripts/stubs.sh
exec mvn -B tomcat6:run-war-only
