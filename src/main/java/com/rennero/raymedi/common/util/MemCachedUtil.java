package com.rennero.raymedi.common.util;

import com.danga.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The memcached servers the program caches in (CachedPrepareStatement) and the memcached pages show.
 * <p>
 * The servers are the setting <code>memcached.servers</code> (dbconfig.properties, comma-separated
 * <code>host:port</code>); without it no server is set up and the client finds nothing in the cache.
 */
public final class MemCachedUtil {

	private static final Logger logger = Logger.getLogger(MemCachedUtil.class.getName());

	/**
	 * Stays null while the setting is absent, so the setting is read again on every call until it
	 * is present.
	 */
	private static String[] serverList = null;
	private static MemCachedClient memCachedClient = null;

	private MemCachedUtil() {
	}

	/**
	 * @return the client of the configured servers; the connection pool is set up at the first call
	 */
	public static synchronized MemCachedClient getMemCachedClient() {
		if (memCachedClient == null) {
			String[] servers = getMemCachedServerList();
			if (servers != null) {
				// The client created below without a pool name uses this default pool.
				SockIOPool pool = SockIOPool.getInstance();
				pool.setServers(servers);
				pool.setInitConn(1);
				// Connect and read timeouts are in milliseconds (3 s each).
				pool.setSocketConnectTO(3000);
				pool.setSocketTO(3000);
				pool.initialize();
				logger.log(Level.INFO, "memcached pool set up for " + String.join(",", servers));
			}
			// The client is created even without servers, so callers never get null.
			memCachedClient = new MemCachedClient();
		}
		return memCachedClient;
	}

	/**
	 * @return the configured memcached servers (host:port), null when none is configured
	 */
	public static synchronized String[] getMemCachedServerList() {
		if (serverList == null) {
			String servers = ConnectionUtil.getDBConfigProperty("memcached.servers");
			if (servers != null && servers.trim().length() > 0) {
				// Spaces around commas are dropped: "a:11211 , b:11211" gives ["a:11211",
				// "b:11211"].
				serverList = servers.trim().split("\\s*,\\s*");
			}
		}
		return serverList;
	}
}
