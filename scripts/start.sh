#!/bin/bash
# Starts the program with all it needs: MariaDB with its schema, then the webapp in Tomcat 6 at http://localhost:8080/raymedi
set -e
cd "$(dirname "$0")/.."
scripts/db.sh
exec mvn -B -DskipTests package tomcat6:run-war-only
