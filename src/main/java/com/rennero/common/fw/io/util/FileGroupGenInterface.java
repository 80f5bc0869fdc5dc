/*
 * Interface holding only a shared fileInfo map constant, declared null.
 */
package com.rennero.common.fw.io.util;

import java.util.HashMap;

public interface  FileGroupGenInterface{

	public static HashMap<String, String> fileInfo = null;

}
