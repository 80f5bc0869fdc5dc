package com.rennero.raymedi.common.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All the custom implementors of 'TransSaveInterface' must return a boolean value which will indicate the transaction saving functionality 
 * is happened or not. 
 */
public interface TransSaveInterface {
	/**
	 * Declares no checked exceptions, so failures must be reported through the false return value.
	 */
	public boolean saveDetail(Connection cn,PreparedStatement pstmt,HashMap detailForm,HashMap oldExtraDetailHashtable,ArrayList audExtraIdList,String tableName,HashMap compositeKeys,int mode);
}
