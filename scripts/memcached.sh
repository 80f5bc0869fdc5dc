#!/bin/bash
# Installs (on a new machine) and starts memcached from Debian's packages on localhost:11211
# (the server of the setting memcached.servers in src/main/resources/dbconfig.properties).
# -o no_modern: the defaults of memcached 1.4 (one LRU per slab class), so that "stats cachedump" (memCachedInfo.do)
# lists every item, not only those that have moved to the cold LRU.
set -e
if ! command -v memcached >/dev/null; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq memcached >/dev/null
fi
if ! (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; then
	memcached -d -u memcache -l 127.0.0.1 -p 11211 -m 64 -o no_modern
fi
echo "memcached is up on localhost:11211"
