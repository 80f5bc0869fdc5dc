/*
 * Saves a sales order by handing its XML, user id and mode to the stored procedure Sb_Order_Save
 * and returning the procedure's VARCHAR output parameter as text. Each call opens its own
 * connection, runs SET ARITHABORT ON on it before the call, and closes the JDBC objects in the
 * finally block.
 */
package com.rennero.webreporter.ecommerce.app;

import com.rennero.ecommerce.transaction.SalesOrderInterface;
import com.rennero.raymedi.common.util.ConnectionUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SaveSalesOrder implements SalesOrderInterface{

    private static final Logger LOGGER = Logger.getLogger("SaveSalesOrder.class");

    private static final String SET_ARITHABORT_ON = "SET ARITHABORT ON";

 @Override
 public String saveOrder(String xml, String userId, String mode)throws Exception{
  CallableStatement cstmt = null;
  Connection con = null;
  Statement stmt = null;
  String output = "";                                
  try {
         con = ConnectionUtil.getConnection();
         stmt = con.createStatement();
         // Runs on the same connection as the procedure call, so the setting is in force when the
         // procedure executes.
         stmt.execute(SET_ARITHABORT_ON);
         cstmt = con.prepareCall("call Sb_Order_Save(?,?,?,?)");
         cstmt.setObject(1, xml);
         cstmt.setString(2, userId);
         cstmt.setString(3, mode);
         cstmt.registerOutParameter(4, Types.VARCHAR);
         cstmt.execute();        
         // Steps past any further results the procedure returned before parameter 4 is read.
         cstmt.getMoreResults();
         // Throws if the procedure leaves parameter 4 null, because toString is called on the
         // value.
         output = cstmt.getObject(4).toString();
         LOGGER.log(Level.INFO, "output:::::{0}", output);
     }
     finally {
         // Objects close in reverse order of creation, each in its own try, so a failed close is
         // only logged and the others still run; an exception from the try body still propagates.
         try {
             if(cstmt != null) {
                 cstmt.close();
             }
         } catch(Exception e) {
             LOGGER.log(Level.SEVERE, "Exception occured while closing callableStatement", e);
         }
         try {
             if(stmt != null) {
                 stmt.close();
             }
         } catch(Exception e) {
             LOGGER.log(Level.SEVERE, "Exception occured while closing statement", e);
         }
         try {
             if(con != null) {
                 con.close();
             }
         } catch(Exception e) {
             LOGGER.log(Level.SEVERE, "Exception occured while closing connection", e);
         }
     }
    // Reached only when no exception was thrown, so the value returned is the procedure's output
    // and never the initial empty string.
    return output;
 }
}
