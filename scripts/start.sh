#!/bin/bash
# Starts the program with all it needs: MariaDB with its schema, the stand-ins, then the webapp in Tomcat 6
# at http://localhost:8080/raymedi
set -e
cd "$(dirname "$0")/.."
scripts/db.sh
scripts/memcached.sh
mvn -B -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
scripts/stubs.sh
# Tomcat runs from its bin directory (<catalina.home>/bin, target/tomcat/bin) as its own start scripts run it:
# the composed mails' attachments are stored relative to it and sent from there
mkdir -p target/tomcat/bin target/tomcat/logs && cd target/tomcat/bin
exec mvn -B -f ../../../pom.xml tomcat6:run-war-only
