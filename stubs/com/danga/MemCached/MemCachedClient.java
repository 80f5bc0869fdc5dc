/*
 * Stand-in for com.danga.MemCached.MemCachedClient (Greg Whalin's java_memcached 2.x), outside code that no registry
 * serves. It has the members the program calls and hands each on to the served com.whalin:Memcached-Java-Client
 * (the same client under its later package name), which talks to the servers of the default SockIOPool
 * (com.whalin.MemCached.SockIOPool.getInstance(), set up by MemCachedUtil). The stats values come back as the old
 * client gave them: the served client leaves each line's end on the value, which is cut off here;
 * a cache dump names every server of the pool, as the old client's did.
 */
package com.danga.MemCached;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemCachedClient {

	private final com.whalin.MemCached.MemCachedClient client = new com.whalin.MemCached.MemCachedClient();

	public Object get(String key) {
		return client.get(key);
	}

	public boolean set(String key, Object value, Date expiry) {
		return client.set(key, value, expiry);
	}

	public boolean delete(String key) {
		return client.delete(key);
	}

	public boolean flushAll() {
		return client.flushAll();
	}

	public Map<String, Map<String, String>> stats() {
		return trimmed(client.stats());
	}

	public Map<String, Map<String, String>> statsSlabs() {
		return trimmed(client.statsSlabs());
	}

	public Map<String, Map<String, String>> statsItems() {
		return trimmed(client.statsItems());
	}

	public Map<String, Map<String, String>> statsCacheDump(int slabNumber, int limit) {
		Map<String, Map<String, String>> dump = trimmed(client.statsCacheDump(slabNumber, limit));
		// the old client answered for every server it reached, also with no item to list
		String[] servers = com.whalin.MemCached.SockIOPool.getInstance().getServers();
		for (int i = 0; dump != null && servers != null && i < servers.length; i++) {
			if (!dump.containsKey(servers[i])) {
				dump.put(servers[i], new LinkedHashMap<String, String>());
			}
		}
		return dump;
	}

	private static Map<String, Map<String, String>> trimmed(Map<String, Map<String, String>> stats) {
		if (stats == null) {
			return null;
		}
		Map<String, Map<String, String>> result = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> server : stats.entrySet()) {
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (Map.Entry<String, String> e : server.getValue().entrySet()) {
				values.put(e.getKey(), e.getValue() == null ? null : e.getValue().trim());
			}
			result.put(server.getKey(), values);
		}
		return result;
	}
}
