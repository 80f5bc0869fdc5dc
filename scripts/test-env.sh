#!/bin/bash
# Installs and starts all that the build's tests need: Maven, Xvfb (the applet test's display), MariaDB with the
# schema, etcd and PostgreSQL (the multi-tenant tools), memcached; makes the folders the webapp's Tomcat runs from
# (target/tomcat/bin, where Maven runs) and logs to. README's build command and .ci/run call it.
set -e
cd "$(dirname "$0")/.."
if ! command -v mvn >/dev/null || ! command -v Xvfb >/dev/null; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq maven xvfb >/dev/null
fi
scripts/db.sh
scripts/mt-services.sh
scripts/memcached.sh
mkdir -p target/tomcat/bin target/tomcat/logs
