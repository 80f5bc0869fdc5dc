package com.rennero.raymedi.common.util;

import java.sql.Connection;

/**
 * Called with an open connection and a tag name to update a default value.
 */
public interface DefaultValueUpdateInterface
{
   //when the db connection is available
   public void updateDefaultValue(Connection con, String tagName) throws Exception;

}
