/*
 * Declares one boolean call taking an extract path, an entry id and string parameters.
 */
package com.rennero.common.fw.io.template;

import java.util.HashMap;

public interface InboundProcessInterface
{
  public boolean doProcessInboundFile(String extractPath, int entryId, HashMap<String, String> params) throws Exception;

  
}
