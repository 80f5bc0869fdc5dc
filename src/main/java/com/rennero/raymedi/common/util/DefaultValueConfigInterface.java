package com.rennero.raymedi.common.util;

/**
 * Called with a tag name when no database connection is available.
 */
public interface DefaultValueConfigInterface
{
   //when the db connection is not available
   public void updateDefaultValueConfig(String tagName) throws Exception;
}
