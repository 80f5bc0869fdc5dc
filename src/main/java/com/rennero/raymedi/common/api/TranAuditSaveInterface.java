package com.rennero.raymedi.common.api;

import java.sql.Connection;
import java.util.HashMap;

/**
 * All the custom implementors of 'TranAuditSaveInterface' must return a boolean value which will indicate the audit saving functionality 
 * is happened or not. 
 */
public interface TranAuditSaveInterface {
  /**
   * Runs on the caller's connection; the boolean reports the outcome, but failures can also
   * surface as exceptions.
   */
  public boolean saveAudDetail(int auditId,Connection cn,String tableName,HashMap aGeneralAuditHashtable,String tranCode,HashMap oldHashTable,HashMap aErrAuditHashtable,HashMap aTransAuditHashtable,String userName,String systemId,String swVersion) throws Exception;
}
