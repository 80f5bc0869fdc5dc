package com.rennero.raymedi.common.nettrade;

import java.io.File;

/**
 * NetTrade helpers of the FTP communication.
 */
public class FtpUtil {

	/**
	 * @return the NetTrade Access database file (NetTrade.mdb in the NetTrade directory)
	 */
	public static String getNetTradeMdb() {
		// The path is rebuilt on every call, so a changed NetTradeDir setting takes effect at
		// once.
		return NetTradeUtil.getNetTradeTransactionDir() + File.separator + "NetTrade.mdb";
	}
}
