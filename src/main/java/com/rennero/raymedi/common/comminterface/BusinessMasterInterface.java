package com.rennero.raymedi.common.comminterface;

import java.sql.Connection;
import java.util.HashMap;

/**
 * <p/>
 * Interface for the methods to be implemented for a business messaging 
 */
public interface BusinessMasterInterface {
 /**
  * Interface fields are implicitly static final, so this map is always null.
  */
 public static HashMap<String,Class> InterfaceMap = null;

    public HashMap<String, String> addCustomer(HashMap<String, String> callerMap,Connection con);
    public void sendContactToOutlet(String oid,String contactId);
    public HashMap<String, String> contactApproval(HashMap<String,String> audit);

}
