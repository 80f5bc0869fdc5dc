#!/bin/bash
# Starts what the multi-tenant tools need, from Debian's packages, installing them where missing:
# etcd with its v2 keys API on localhost:2379 (tenant database discovery, setting ETCD_DISCOVERY_URL) and
# PostgreSQL on localhost:5432 with the role raymedi/raymedi (may create databases: the tenant databases).
set -e
cd "$(dirname "$0")/.."
if ! command -v etcd >/dev/null || ! command -v pg_ctlcluster >/dev/null || ! command -v curl >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq etcd-server postgresql curl >/dev/null
fi
if ! pg_lsclusters -h | grep -q online; then
	pg_ctlcluster "$(pg_lsclusters -h | head -1 | cut -d' ' -f1)" main start
fi
su postgres -c "psql -q -c \"DO \\\$\\\$ BEGIN IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname='raymedi') THEN
	CREATE ROLE raymedi LOGIN CREATEDB PASSWORD 'raymedi'; END IF; END \\\$\\\$;\""
if ! curl -sf http://127.0.0.1:2379/version >/dev/null 2>&1; then
	mkdir -p target
	nohup etcd --enable-v2=true --data-dir "${ETCD_DATA_DIR:-/tmp/etcd-raymedi}" \
		--listen-client-urls http://127.0.0.1:2379 --advertise-client-urls http://127.0.0.1:2379 \
		--listen-peer-urls http://127.0.0.1:2380 > target/etcd.log 2>&1 &
	for i in $(seq 1 30); do curl -sf http://127.0.0.1:2379/version >/dev/null 2>&1 && break; sleep 1; done
fi
echo "etcd (v2 keys API) on localhost:2379 and PostgreSQL on localhost:5432 are up"
