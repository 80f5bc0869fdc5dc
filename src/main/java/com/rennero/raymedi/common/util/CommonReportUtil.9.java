package com.rennero.raymedi.common.util;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public final class CommonReportUtil {

    private static Logger logger = Logger.getLogger("CommonReportUtil.class");
    
    public static boolean isWebReporter = false;
    public static boolean isTrueBookButEnb = false;
    private static String defaultValue = "";
    
    public static void updateColumnTotalList(String reportId, HttpServletRequest request, String roId,String total,String nonTotal){
         Connection con = null;
         Connection con1 = null;
         
         try {
            con = getConnectionByDSName(request);
            if (total!= null && total.trim().length()>0) {

                String channelEmailUserArray[] = total.split("###");
                for (int k = 0; k < channelEmailUserArray.length; k++) {
                      DatabaseUtil.executeUpdate(con,"update med_report_field set mrf_total=1 where retail_outlet_id="+roId+" and mrf_report_id= "+reportId+" and mrf_title ='"+ channelEmailUserArray[k] + "'");
                }
            }
            con.close();
            con = null;

            con1 = getConnectionByDSName(request);
             if (nonTotal!= null && nonTotal.trim().length()>0) {

                String channelEmailUserArray[] = nonTotal.split("###");
                for (int k = 0; k < channelEmailUserArray.length; k++) {
                      DatabaseUtil.executeUpdate(con1,"update med_report_field set mrf_total=0 where retail_outlet_id="+roId+" and mrf_report_id= "+reportId+" and mrf_title ='"+ channelEmailUserArray[k] + "'");
                }
            }
            con1.close();
            con1 = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  }
                  if (con1 != null) {
                   con1.close();
                  
                  }
            
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "exception ", exception);
            }
       }
         
         
     }
    public static ArrayList setLovListForView(String reportID, HttpServletRequest request, String outletId, String actionId) {
    	Hashtable htbl = new Hashtable();
        ArrayList titleList = new ArrayList();
        HashMap decoratorMap = new HashMap();
        decoratorMap.put("ZeroNumberFormatter", "0");
        decoratorMap.put("SimpleCurrencyDecorator", "2");
        decoratorMap.put("ThreePrecisionCurrencyDecorator", "3");
        decoratorMap.put("FourPrecisionCurrencyDecorator", "4");
        Connection con = null;
        ResultSet rs = null;
        try {
            String loginId = WebUtil.getLoginId(request);
            con = getConnectionByDSName(request);
            String sql="SELECT MRF_COLUMN,MRF_TBLNAME_DESC,MRF_TITLE,MRF_DECORATOR,MRF_TYPE,MRF_COLUMN_REMOVED from med_report_field mrf LEFT JOIN med_report_disp_config dc on mrf.MRF_REPORT_ID = dc.MRD_REPORT_ID  and (mrf.MRF_COLUMN=dc.MRD_COLUMN or mrf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID='"+ loginId + "'    and dc.MRD_REPORT_ACTION='"+ actionId+"'   " +
                    "where 1=1 and mrf.retail_outlet_id="+outletId+" and mrf.mrf_report_id="+reportID+" and MRF_SELECTED_FIELD = 1 and mrf_fldnames is not null and mrf_fldnames <> '0' and mrf_fldnames <> '' and MRF_HEADER_ID = 0 and MRF_FILTER_CONDITION is null and ( MRD_VISIBLE=1 or MRD_VISIBLE is null ) " +
                    "order by MRD_COLUMN_POS,MRF_POSITION ";
            rs = DatabaseUtil.getResultSet(con, sql);
            while (rs.next()) {
                String cols[] = new String[4];
                String aliasName = rs.getString("MRF_COLUMN");
                String title = rs.getString("MRF_TITLE");
                String tableDest = rs.getString("MRF_TBLNAME_DESC");
                String removed = "true";
                int removedFalg = rs.getInt("MRF_COLUMN_REMOVED");
                if(removedFalg == 1){
                	removed = "false";
                }
                cols[0] = aliasName;
                cols[1] = title;
                cols[2] = removed;
                cols[3] = tableDest;
                String disp = getTitleForDisplay(title);
                titleList.add(cols);
                htbl.put(aliasName, disp);
            }
            rs.close();
            rs = null;
           
            con.close();
            con = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  
                  }
               if (rs != null) {
                   rs.close();
                  
                  
              }
            } catch (Exception exception) {
                
            }
       }
        
        return titleList;
    }
    
    public static void updateLovList(String reportId, HttpServletRequest request, String roId,String selected,String unSelected){
         Connection con = null;
         Connection con1 = null;
         
         try {
            con = getConnectionByDSName(request);
            if (selected!= null && selected.trim().length()>0) {

                String channelEmailUserArray[] = selected.split("###");
                for (int k = 0; k < channelEmailUserArray.length; k++) {
                      DatabaseUtil.executeUpdate(con,"update med_report_field set MRF_COLUMN_REMOVED=0 where retail_outlet_id="+roId+" and mrf_report_id= "+reportId+" and mrf_title ='"+ channelEmailUserArray[k] + "'");
                }
            }
            con.close();
            con = null;

            con1 = getConnectionByDSName(request);
             if (unSelected!= null && unSelected.trim().length()>0) {

                String channelEmailUserArray[] = unSelected.split("###");
                for (int k = 0; k < channelEmailUserArray.length; k++) {
                      DatabaseUtil.executeUpdate(con1,"update med_report_field set MRF_COLUMN_REMOVED=1 where retail_outlet_id="+roId+" and mrf_report_id= "+reportId+" and mrf_title ='"+ channelEmailUserArray[k] + "'");
                }
            }
            con1.close();
            con1 = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  }
                  if (con1 != null) {
                   con1.close();
                  
                  }
            
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "exception ", exception);
            }
       }
         
         
     }
    
    public static ArrayList setOrderByForView(String reportID, HttpServletRequest request, String outletId, String actionId) {
        ArrayList titleList = new ArrayList();
        Connection con = null;
        ResultSet rs = null;
        try {
            String loginId = WebUtil.getLoginId(request);
            con = getConnectionByDSName(request);
            String sql="SELECT MRF_COLUMN,MRF_TITLE,MRD_COLUMN_POS,MRD_VISIBLE,MRF_ORDERBY,MRF_ORDERBY_TYPE from med_report_field rf "+
            		" LEFT JOIN med_report_disp_config dc on rf.MRF_REPORT_ID = dc.MRD_REPORT_ID   "+
            		" and (rf.MRF_COLUMN=dc.MRD_COLUMN or rf.MRF_TITLE = dc.MRD_COLUMN) "+
            	    "and MRD_LOGIN_ID='"+ loginId + "'   "+ 
            		" and dc.MRD_REPORT_ACTION='"+ actionId+"' "+
            		" WHERE  MRF_REPORT_ID="+reportID+" "+ 
            		" and rf.retail_outlet_id = "+outletId+" "+
            		" and MRF_SELECTED_FIELD <> 0  and mrf_prod_config = 0 "+
            	    "  and (MRF_FILTER <> 1 and MRF_COLUMN_REMOVED <> 1) " + 
            		"  AND MRF_HIDE <>1 ORDER BY MRD_COLUMN_POS,MRF_POSITION ";
            rs = DatabaseUtil.getResultSet(con, sql);
            while (rs.next()) {
                String  cols[] = new String[4];
                String aliasName = rs.getString("MRF_COLUMN");
                String title = rs.getString("MRF_TITLE");
                String flag = rs.getString("MRD_VISIBLE");
                String ordBy = rs.getString("MRF_ORDERBY");
                String ordByType = rs.getString("MRF_ORDERBY_TYPE");
                String Selected = "true";
                if(ordBy == null ){
                	ordBy = "0";
                }
                if (flag == null || "1".equals(flag)){
                	if(!ordBy.equalsIgnoreCase("1")){
                		Selected="false";
                	}
                } 
                else {
                    Selected = "false";
                }
                cols[0] = aliasName;
                cols[1] = title;
                cols[2] = Selected;
                cols[3]=ordByType;
                
                titleList.add(cols);
            }
            rs.close();
            rs=null;
            con.close();
            con = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  
                  }
               if (rs != null) {
                   rs.close();
                  
                  
              }
            } catch (Exception exception) {
                
            }
       }
        
        return titleList;
    }
   
    public static void updateOrderByList(String reportId, HttpServletRequest request, String roId,String update,String clear,String column) {
       String columnArray[]=null;
       String updateArray[]=null;
       String clearArray[]=null;
    	if (update!= null && update.trim().length()>0) {
    		updateArray = update.split(";");
    	}
    	if (clear!= null && clear.trim().length()>0) {
    		clearArray = clear.split(";");
    	}
        
         Connection con = null;
         Connection con1 = null;
         try{
        	 if(clearArray != null && clearArray.length>0){
                con = getConnectionByDSName(request);
                for (int k = 0; k < clearArray.length; k++) {
                	columnArray = clearArray[k].split("###");
                	DatabaseUtil.executeUpdate(con,"update med_report_field set MRF_ORDERBY=0 , MRF_ORDERBY_TYPE='"+columnArray[1]+"' where retail_outlet_id="+roId+" and mrf_report_id= "+reportId+" and mrf_title ='"+ columnArray[0] + "'");
                }
                con.close();
                con = null;
            }
            con1 = getConnectionByDSName(request);
            for (int k = 0; k < updateArray.length; k++) {
            	columnArray = updateArray[k].split("###");
            	DatabaseUtil.executeUpdate(con1,"update med_report_field set MRF_ORDERBY=1 , MRF_ORDERBY_TYPE='"+columnArray[1]+"' where retail_outlet_id="+roId+" and mrf_report_id= "+reportId+" and mrf_title ='"+ columnArray[0] + "'");
            }
             con1.close();
             con1 = null;
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  }
                  if (con1 != null) {
                   con1.close();
                  
                  }
            
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "exception ", exception);
            }
       }
    }

    public static HashMap getEmailList(String actionType, HttpServletRequest request) {
        Hashtable userNames = new Hashtable();
        Hashtable rolenames = new Hashtable();
        Hashtable groupnames = new Hashtable();
        HashMap emailMap = new HashMap();
        Connection con = null;
        ResultSet rs = null;
        try {
        	if (CommonReportUtil.isWebReporter) {
            String dsName = (String) request.getSession().getAttribute("dsname");
            logger.log(Level.INFO, "dsname : " + dsName);
            con = ConnectionUtil.getConnection(dsName);
        } else {
            con = ConnectionUtil.getConnection();
        }
        	String dbPrefix="";
			if(CommonReportUtil.isWebReporter)
			{
				dbPrefix="dbo.";
			}
            String sql = "select REM_EMP_ID as ID,REM_FULLNAME as NAME,REM_EMAIL as EMAIL from rsm_employee_master where REM_LOGIN_TYPE='L' and (REM_ACTIVE='A' or REM_ACTIVE='ACTIVE')";
   
            if(ConnectionUtil.databaseType == 0)
            {
                sql += " and ifnull(REM_EMAIL, ' ') <> ' ' and length(REM_EMAIL) <> 0 ";
            }
            else if(ConnectionUtil.databaseType == 1)
            {
                sql += " and isnull(REM_EMAIL, ' ') <> ' ' and length(REM_EMAIL) <> 0 ";
            }
            else if(ConnectionUtil.databaseType == 2)
            {
                sql += " and isnull(REM_EMAIL, ' ') <> ' ' and len(REM_EMAIL) <> 0 ";
            }

            sql +=" order by REM_EMP_ID";
            
            String roleSQL = "select "+dbPrefix+"get_mail(RRM_ROLE_ID,'R','I') as ID,RRM_ROLE_NAME as NAME,"+dbPrefix+"get_mail(RRM_ROLE_ID,'R','M') as EMAIL  from rsm_role_master where "+dbPrefix+"get_mail(RRM_ROLE_ID,'R','I') is not null ";
            String roleGroupSQL="select "+dbPrefix+"get_mail(EEG_ID,'G','I') as ID,EEG_NAME as NAME,"+dbPrefix+"get_mail(EEG_ID,'G','M') as EMAIL  from email_empgroup_mast where "+dbPrefix+"get_mail(EEG_ID,'G','I') is not null ";
            String key = ""; 
            rs = DatabaseUtil.getResultSet(con, sql);
            String email="";
            while (rs.next()) {
            	email = rs.getString("EMAIL");
            	if(!"schedule".equalsIgnoreCase(actionType))
                {
            		if(email != null && email.trim().length() > 3 ) {
            			key = rs.getString("ID")+"#"+rs.getString("EMAIL");
            		}
            		else
            		{
            			key = rs.getString("ID");
            		}
                }
                else
                {
                	key = rs.getString("ID");
                }
                userNames.put(key, rs.getString("NAME"));
            }

            emailMap.put("user", userNames);
            rs.close();
            rs = null;
            rs = DatabaseUtil.getResultSet(con, roleSQL);
            while (rs.next()) {
            	email = rs.getString("EMAIL");
            	if(!"schedule".equalsIgnoreCase(actionType))
                {
            		if(email != null && email.trim().length() > 0 ) {
            			String[] filterCheckedId = filterCheckedIds(rs.getString("ID"),rs.getString("EMAIl"));
            			key = filterCheckedId[0]+"#"+filterCheckedId[1];
            		}
            		else
            		{
            			key = rs.getString("ID");
            		}
                }
                else
                {
                	key = rs.getString("ID");
                }
            	rolenames.put(key, rs.getString("NAME"));
            }
            emailMap.put("role", rolenames);
            rs.close();
            rs = null;
            rs = DatabaseUtil.getResultSet(con, roleGroupSQL);
            while (rs.next()) {
            	email = rs.getString("EMAIL");
            	if(!"schedule".equalsIgnoreCase(actionType))
                {
            		if(email != null && email.trim().length() > 0 ) {
            			key = rs.getString("ID")+"#"+rs.getString("EMAIL");
            		}
            		else
            		{
            			key = rs.getString("ID");
            		}
                }
                else
                {
                	key = rs.getString("ID");
                }
            	groupnames.put(key, rs.getString("NAME"));
            }
            emailMap.put("group", groupnames);
        } catch (Exception exe) {
            logger.log(Level.INFO, "Exception", exe);
        }
        finally {
           try {
                   if (con != null) {
                   con.close();
                  
                  }
               if (rs != null) {
                   rs.close();
                  
                  
              }
            } catch (Exception exception) {
                logger.log(Level.SEVERE, "exception ", exception);
            }
       }
        return emailMap;
    }
    
    // For the web reporter, drops ids of 5000 and above together with their e-mails.
    private static String[] filterCheckedIds(String ids, String emailids) {
		
		String checkedId = "";
		String checkedNames = "";
		if (isWebReporter) {

			String[] arrId = ids.split(",");
			ArrayList<String> arryId = new ArrayList<String>(Arrays.asList(arrId));

			String[] arrEmailId = emailids.split(",");
			ArrayList<String> arryEmailId = new ArrayList<String>(Arrays.asList(arrEmailId));

			for (int i = 0; i < arryId.size(); i++) {

				int id = Integer.parseInt(arryId.get(i));
				if (id >= 5000) {
					arryId.set(i, "removeThis");
					arryEmailId.set(i, "removeThis");
				}
			}
			
			arryId.removeAll(Collections.singleton("removeThis"));
			arryEmailId.removeAll(Collections.singleton("removeThis"));

			for (int i = 0; i < arryId.size(); i++) {
				checkedId += arryId.get(i);
				checkedNames += arryEmailId.get(i);
				if(i!=arryEmailId.size()-1)
				{
					checkedId += ",";
					checkedNames += ",";
				}
			}

			logger.log(Level.INFO, "checkedId: " + checkedId);
			logger.log(Level.INFO, "checkedNames: " + checkedNames);
		} else {

			checkedId = ids;
			checkedNames = emailids;
		}
		return new String[] { checkedId, checkedNames };
	}

    public static String getSendOutletButtonEnable() {
		if (isTrueBookButEnb) {
			return "1";
		} else {
			return "0";
		}
    }
    
    public static Connection getConnectionByDSName(HttpServletRequest request) throws Exception{
    	String dsName = request.getParameter("dsname");
    	if( dsName == null || "null".equalsIgnoreCase(dsName))
    		dsName = (String)request.getSession().getAttribute("dsname");
    	dsName = getNullCheckedValue(dsName);
    	logger.log(Level.INFO, "Connection dsname="+dsName);
		return ConnectionUtil.getConnection(dsName);
    }
}
