package com.rennero.raymedi.common.nettrade;

import com.rennero.raymedi.common.util.ConnectionUtil;

import java.io.File;

/**
 * Directories of the NetTrade file communication. The base directory is the setting <code>NetTradeDir</code>
 * (dbconfig.properties), by default <code>NetTrade</code> under the temporary directory; under it:
 * <code>Import</code> (received files), <code>Export</code> (files to send).
 */
public class NetTradeUtil {
	private static String fileSeparator = System.getProperty("file.separator");

	/**
	 * @return the base directory of the NetTrade transactions
	 */
	public static String getNetTradeTransactionDir() {
		String dir = ConnectionUtil.getDBConfigProperty("NetTradeDir");
		// A blank setting counts as unset. The value is trimmed before use, so surrounding spaces
		// never reach the path.
		if (dir == null || dir.trim().length() == 0) {
			dir = System.getProperty("java.io.tmpdir") + fileSeparator + "NetTrade";
		}
		// A relative setting resolves against the working directory of the process, e.g. NetTrade
		// becomes <working dir>/NetTrade.
		return new File(dir.trim()).getAbsolutePath();
	}

	/**
	 * @return the directory of received (inbound) files
	 */
	public static String getImpFileName() {
		return getNetTradeTransactionDir() + fileSeparator + "Import";
	}

	/**
	 * @return the directory of outgoing (outbound) files
	 */
	public static String getExpFileName() {
		return getNetTradeTransactionDir() + fileSeparator + "Export";
	}

	/**
	 * @return the directory under which uploaded files are stored (the inbound directory)
	 */
	public static String getImportBasePath() {
		// This is the same directory as getImpFileName, so uploads land where received files are
		// read.
		return getImpFileName();
	}
}
