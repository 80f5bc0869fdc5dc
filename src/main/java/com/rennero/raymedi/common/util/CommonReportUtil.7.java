package com.rennero.raymedi.common.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;

public final class CommonReportUtil {

    private static Logger logger = Logger.getLogger("CommonReportUtil.class");
    public static boolean isWebReporter = false;
    private static String cachedText = null;
    private static CustomReportInterface customReport = null;
    
    
    
    public static void updateCustomReportAuditDetails(Connection pMobileConn, HttpServletRequest pRequest,
                                                      String pReportId, String pReportName, String pMode, String pOutletId)  throws Exception{
        ResultSet lXmlTemplateScheduleResultSet = null;
        PreparedStatement lStatement = null;
        String lReportId = null;
        String lOutletId = null;
        String lUserId = null;
        int lTSId = 0;
        StringBuilder lquery = null;
        lquery = new StringBuilder(150);
        try {
            if(CommonReportUtil.getNullCheckedValue(pReportId)== null) {
                logger.log(Level.SEVERE, "Required Report Id is not available"  );
                throw new Exception("Problem in Custom Report Audit Update. Required Details are not available!!");
            }
            lReportId = pReportId;
            lOutletId = pOutletId;
            if(CommonReportUtil.getNullCheckedValue(lOutletId)== null) {
                if(isWebReporter) {
                    lOutletId = "1";
                }
                else {
                    lOutletId = getLowVersionOutlet(pRequest, pMobileConn);
                    if(lOutletId == null) {
                        lOutletId = ConnectionUtil.hqId;
                    }
                }
            }
            lUserId = (String)pRequest.getSession().getAttribute("LOGIN_ID");
            lquery.append("SELECT ISNULL(MAX(TSID), 0) MID FROM CUSTOM_REPORT_AUDIT_DTL WHERE CUSTOM_REPORT_ID = ?").
                   append(" AND RETAIL_OUTLET_ID = ?");
            lStatement = prepareStatement(pMobileConn, lquery.toString(), lReportId, lOutletId);
            lXmlTemplateScheduleResultSet = lStatement.executeQuery();
            if(lXmlTemplateScheduleResultSet.next()) {
                lTSId = lXmlTemplateScheduleResultSet.getInt("MID")+1;
            }
            lXmlTemplateScheduleResultSet.close();
            lXmlTemplateScheduleResultSet = null;
            lStatement.close();
            lStatement = null;
            lquery = null;
            lquery = new StringBuilder(150);
            if("New".equalsIgnoreCase(pMode)) {
                lquery.append("INSERT INTO CUSTOM_REPORT_AUDIT_DTL(");
                lquery.append("CUSTOM_REPORT_ID, CUSTOM_REPORT_NAME, ");
                lquery.append("CREATED_BY, CREATED_DATE, ");
                lquery.append("UPDATED_BY, UPDATED_DATE");
                lquery.append(", TSID");
                lquery.append(", RETAIL_OUTLET_ID");
                lquery.append(")VALUES (");
                lquery.append("?, ?, ");
                lquery.append("?, NOW(), ");
                lquery.append("?, NOW()");
                lquery.append(", ?");
                lquery.append(", ?");
                lquery.append(")");
                lStatement = prepareStatement(pMobileConn, lquery.toString(), lReportId, pReportName, lUserId, lUserId,
                                              Integer.valueOf(lTSId), lOutletId);
            } else if("Edit".equalsIgnoreCase(pMode)) {
                lquery.append("INSERT INTO CUSTOM_REPORT_AUDIT_DTL(");
                lquery.append("CUSTOM_REPORT_ID, CUSTOM_REPORT_NAME, ");
                lquery.append("UPDATED_BY, UPDATED_DATE");
                lquery.append(", TSID");
                lquery.append(", RETAIL_OUTLET_ID");
                lquery.append(")VALUES (");
                lquery.append("?, ?, ");
                lquery.append("?, NOW()");
                lquery.append(", ?");
                lquery.append(", ?");
                lquery.append(")");
                lStatement = prepareStatement(pMobileConn, lquery.toString(), lReportId, pReportName, lUserId,
                                              Integer.valueOf(lTSId), lOutletId);
            }
            else {
                logger.log(Level.SEVERE,"Un Supported Mode was found in Created Report Audit Action."  );
                return;
            }
            lStatement.executeUpdate();

        } catch (Exception ex) {
            logger.log(Level.SEVERE,"Problem in Update Custom Report Audit Details!!" ,  ex );
            throw ex;
        }
        finally {
            if(lXmlTemplateScheduleResultSet != null) {
                lXmlTemplateScheduleResultSet.close();
            }
            if(lStatement != null) {
                lStatement.close();
            }
        }
    }

    public static void setCustomReportInterfaceObject(CustomReportInterface pCustomobjectFromClient) {
        customReport = pCustomobjectFromClient;
    }

    public static CustomReportInterface getCustomReportInterfaceObject() {
        return customReport;
    }

    private static PreparedStatement prepareStatement(Connection pConnection, String pQuery, Object... pParams)
                 throws SQLException {
        PreparedStatement lStatement = pConnection.prepareStatement(pQuery);
        for (int i = 0; i < pParams.length; i++) {
            if (pParams[i] instanceof Integer) {
                lStatement.setInt(i + 1, ((Integer) pParams[i]).intValue());
            } else {
                lStatement.setString(i + 1, (String) pParams[i]);
            }
        }
        return lStatement;
    }

    // Gzips the text file at the source path into the target path.
    private static void compressFile(String pReportDirectory, String pFormat) throws Exception {
        BufferedReader input = null;
        BufferedOutputStream out = null;
        try {
            input = new BufferedReader( new FileReader(pReportDirectory) );
            out = new BufferedOutputStream(
                                new GZIPOutputStream(
                                    new FileOutputStream(pFormat)));
            int c;
            while ((c = input.read()) != -1)
               out.write(c);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Problem in File Compression!!" , ex);
            throw ex;
        } finally {
            if (input != null)
                input.close();
            if (out != null)
                out.close();
        }
    }

    public static String getDataBaseResourceName(Connection pConnection, int pReportId, String pViewStr)
                 throws Exception {
        HttpServletRequest lHttpSevletRequest = null;
        String lDSName = null;
        if(isWebReporter) {
            lHttpSevletRequest = CurrentThreadUtil.getHttpServletRequest();
            if(lHttpSevletRequest != null) {
                return (String)lHttpSevletRequest.getSession().getAttribute("dsname");
            }
            else {
                return null;
            }
        }
        PreparedStatement lStatement = null;
        ResultSet lResultSet = null;
        String lValue = null;
        try {
            lStatement = prepareStatement(pConnection, "select MRB_RESOURCE_NAME from MED_REPORT_BASE where MRB_ID = ?  and RETAIL_OUTLET_ID = ?",
                                          Integer.valueOf(pReportId), pViewStr);
            lResultSet = lStatement.executeQuery();
            if (lResultSet.next()) {
                lValue = lResultSet.getString(1);
            }
        } finally {
            if (lResultSet != null) {
                lResultSet.close();
            }
            if (lStatement != null) {
                lStatement.close();
            }
        }
        lDSName = getNullCheckedValue(lValue);
        return lDSName;

    }
    public static String getOptimizedFieldName(String pColumnName) {
        String lFieldName = pColumnName.replaceAll(",", "_");
        lFieldName = lFieldName.replaceAll("\\(", "_");
        lFieldName = lFieldName.replaceAll("\\)", "_");
        lFieldName = lFieldName.replaceAll("\\+", "");
        lFieldName = lFieldName.replaceAll("'", "");
        lFieldName = lFieldName.replaceAll("-", "_");
        lFieldName = lFieldName.replaceAll("\\.", "_");
        lFieldName = lFieldName.replaceAll(" ", "_");
        lFieldName = lFieldName.replaceAll("=", "_");
        lFieldName = lFieldName.replaceAll("\"", "");
        lFieldName = lFieldName.toUpperCase();
        lFieldName = lFieldName.replaceAll("<", "_lt_");
        lFieldName = lFieldName.replaceAll(">", "_gt_");
        return (lFieldName);
    }

    public static String getOrderRemovedQuery(String pfinalQry, boolean removeGroupBy) {
        String lcopyqry = null;
        lcopyqry = pfinalQry.toUpperCase();
        int lgroupBy =0;
        int lOrderBy = lcopyqry.lastIndexOf("ORDER BY");
        if (lOrderBy != -1) {
            pfinalQry = pfinalQry.substring(0, lOrderBy);
        }
        lgroupBy = lcopyqry.lastIndexOf("GROUP BY");
        if (lgroupBy != -1 && removeGroupBy) {
            pfinalQry = pfinalQry.substring(0, lgroupBy);
        }
        
        return pfinalQry;
    }

     public static ArrayList setGroupColumnsListForView( String pReportId,       HttpServletRequest pRequest,
                                                                                   String pView, String pTableMode) {
            String lUserId = "";
            ArrayList lShowList = new ArrayList();
            Hashtable lHideField = new Hashtable();
            Connection lConnection = null;
            ResultSet lResultSet =null;
            PreparedStatement lStatement = null;
         try {

                lConnection = getConnectionByDSName(pRequest) ;
                lStatement = prepareStatement(lConnection, "SELECT MRF_COLUMN,MRF_TITLE from med_report_field  where 1=1 and retail_outlet_id=? and mrf_report_id=? and MRF_SELECTED_FIELD = 1 and mrf_groupby <>0 and MRF_COLUMN_REMOVED <> 1 and MRF_HEADER_ID = 0 and mrf_group=1 and mrf_prod_config = 0 order by mrf_groupby ",
                                              pView, pReportId);
                lResultSet = lStatement.executeQuery();
                while (lResultSet.next()) {
                    String lcolumnName = lResultSet.getString("MRF_COLUMN");
                    String lcolumnTitle = lResultSet.getString("MRF_TITLE");
                    String titlevalue = getTitleForDisplay(lcolumnTitle);
                    String data[] = new String[3];
                    data[0] = lcolumnName;
                    data[1] = lcolumnTitle;
                    data[2] = "true";
                    lShowList.add(data);
                    lHideField.put(lcolumnName, titlevalue);
                    data = null;
                    titlevalue = null;
                    lcolumnName = null;
                }
                lResultSet.close();
                lResultSet = null;
                lStatement.close();
                lStatement = null;
                lConnection.close();
                lConnection = null;


                lUserId = WebUtil.getLoginId(pRequest);
                lConnection = getConnectionByDSName(pRequest);
                String lQry = "SELECT MRF_COLUMN,MRF_TITLE from med_report_field mrf" +
                    " LEFT JOIN med_report_disp_config mrdc on MRF_REPORT_ID = MRD_REPORT_ID " +
                    " and (MRF_COLUMN=MRD_COLUMN or MRF_TITLE = MRD_COLUMN)" +
                    " and mrd_login_id =? and MRD_REPORT_ACTION=?  where mrf_report_id=?" +
                    " and mrf.retail_outlet_id = ?" +
                    "  and mrf_selected_field<>0 and (Mrf_Column_Removed = 0 or mrf_column_removed is null) " +
                    " and mrf_filter=0 and (mrf_tabname <> 'MED_CATEGORY_DTL' or mrf_tabname is NULL) " +
                    " and MRF_COLUMN NOT LIKE 'IFNU%L(%,'' '')' " +
                    " and mrf_groupby <> 0 and mrf_hide = 0" +
                    " and mrf_group<>1  and mrf_prod_config = 0 and (mrd_visible = 1 or mrd_visible is null) order by mrf_position ";
                lStatement = prepareStatement(lConnection, lQry, lUserId, pTableMode, pReportId, pView);
                lResultSet = lStatement.executeQuery();
                while (lResultSet.next()) {
                    String lcolumnName = lResultSet.getString("MRF_COLUMN");
                    String lcolumnTitle = lResultSet.getString("MRF_TITLE");
                    String titlevalue = getTitleForDisplay(lcolumnTitle);
                    String data[] = new String[3];
                    data[0] = lcolumnName;
                    data[1] = lcolumnTitle;
                    data[2] = "false";
                    lShowList.add(data);
                    lHideField.put(lcolumnName, titlevalue);
                    data = null;
                    titlevalue = null;
                    lcolumnName = null;
                }
                lResultSet.close();
                lResultSet = null;
                lStatement.close();
                lStatement = null;
                lConnection.close();
                lConnection = null;
            } catch (Exception ex) {
                logger.log(Level.INFO, "Exception", ex);
            } finally {
                try {
                    if (lConnection != null) {

                        lConnection.close();
                        lConnection = null;
                    }
                    if (lResultSet != null) {
                        lResultSet.close();
                        lResultSet = null;
                    }

                } catch (Exception ex) {
                }
            }
            return lShowList;
    }
         public static void updateGroupColumnsList(String pReportId,
                                                   HttpServletRequest pRequest,
                                                   String pUserView,
                                                   String pData) {
          String lData[] = pData.split("###");
          Connection lMobileCon = null;
          Connection lMobileConn = null;
          PreparedStatement lStatement = null;
          try {
              String lselectfield = "";
              lMobileCon = getConnectionByDSName(pRequest);

              lStatement = prepareStatement(lMobileCon, "update med_report_field set mrf_group=0 , mrf_hide=0 where retail_outlet_id=? and mrf_report_id= ?" +
                      " and mrf_group=1 ", pUserView, pReportId);
              lStatement.executeUpdate();
              lStatement.close();
              lStatement = null;
            lMobileCon.close();
            lMobileCon = null;

              lMobileConn = getConnectionByDSName(pRequest);

              for (int i = 0; i < lData.length; i++) {
                  lselectfield = "update med_report_field set mrf_group=1,mrf_hide=1 where retail_outlet_id=? and mrf_report_id= ? and mrf_column =?";
                  lStatement = prepareStatement(lMobileConn, lselectfield, pUserView, pReportId, lData[i]);
                  lStatement.executeUpdate();
                  lStatement.close();
                  lStatement = null;
              }
            lMobileConn.close();
            lMobileConn = null;
          }
          catch(Exception ex) {
              logger.log(Level.INFO,"Exception",ex);
          }
          finally {
              try {
                  if (lMobileCon != null) {
                      lMobileCon.close();
                      lMobileCon = null;
                  }
                  if(lMobileConn != null) {
                      lMobileConn.close();
                      lMobileConn = null;
                  }
             }
              catch(Exception ex) {
                  logger.log(Level.SEVERE,"exception ",ex);
              }
          }
      }
     
     public static ArrayList setNumericColumnsListForView(String pReportId,
                                                          HttpServletRequest pRequest,
                                                          String pView,
                                                          String pTableMode) {
              ArrayList lShowList = new ArrayList();
              Hashtable lHideField = new Hashtable();
              Connection lConnection = null;
              ResultSet lResultSet = null;
              PreparedStatement lStatement = null;
              String lDecorator = null;
              String lType = null;
              String lColumnName = null;
              String lColumnTitle = null;
              String lDecoratorValue = null;
              String titlevalue = null;
              String lUserId = "";
              HashMap formatterCode = new HashMap();
              formatterCode.put("ZeroNumberFormatter", "0");
              formatterCode.put("SimpleCurrencyDecorator", "2");
              formatterCode.put("ThreePrecisionCurrencyDecorator", "3");
              formatterCode.put("FourPrecisionCurrencyDecorator", "4");
              try {
                  lUserId = WebUtil.getLoginId(pRequest);
                  lConnection = getConnectionByDSName(pRequest);
                  String lQry =
                      "SELECT MRF_COLUMN,MRF_TITLE,MRF_DECORATOR,MRF_TYPE from med_report_field mrf" +
                      " LEFT JOIN med_report_disp_config dc on mrf.MRF_REPORT_ID = dc.MRD_REPORT_ID " +
                      " and (mrf.MRF_COLUMN=dc.MRD_COLUMN or mrf.MRF_TITLE = dc.MRD_COLUMN) and MRD_LOGIN_ID=?  " +
                      "  and dc.MRD_REPORT_ACTION=?" +
                      " and MRD_VISIBLE=1  where 1=1 and mrf.retail_outlet_id=?" +
                      " and mrf.mrf_report_id=?" +
                      " and MRF_SELECTED_FIELD = 1 and mrf_type='N' and MRF_COLUMN_REMOVED <> 1 and MRF_HEADER_ID = 0 and" +
                      " MRF_HIDE=0  and mrf_prod_config = 0 and (MRF_FILTER_CONDITION is null or MRF_FILTER_CONDITION ='') " +
                      "order by MRD_COLUMN_POS,MRF_POSITION ";

                  lStatement = prepareStatement(lConnection, lQry, lUserId, pTableMode, pView, pReportId);
                  lResultSet = lStatement.executeQuery();

                  while (lResultSet.next()) {
                     lColumnName = lResultSet.getString("MRF_COLUMN");
                      lColumnTitle = lResultSet.getString("MRF_TITLE");
                      lDecorator = lResultSet.getString("MRF_DECORATOR");
                      lType = lResultSet.getString("MRF_TYPE");
                      if (lDecorator != null && lDecorator.trim().length() > 0) {
                      lDecoratorValue = (String)formatterCode.get(lDecorator);

                      } else {
                            lDecoratorValue = "0";
                            }
                      String data[] = new String[4];
                      data[0] = lColumnName;
                      data[1] = lColumnTitle;
                      data[2] = lType;
                      data[3] = lDecoratorValue;
                      titlevalue = getTitleForDisplay(lColumnTitle);
                      lShowList.add(data);
                      lHideField.put(lColumnName, titlevalue);
                      data = null;

                  }
                  lResultSet.close();
                  lResultSet = null;
                  lStatement.close();
                  lStatement = null;
                  lConnection.close();
                  lConnection = null;
              } catch (Exception ex) {
                  logger.log(Level.INFO, "Exception", ex);
              } finally {
                  try {
                      if (lConnection != null) {

                          lConnection.close();
                          lConnection = null;
                      }
                      if (lResultSet != null) {
                          lResultSet.close();
                          lResultSet = null;
                      }

                  } catch (Exception ex) {
                  }
              }
              return lShowList;
      }

        public static void updateDecoratorList(String pReportId,
                                                   HttpServletRequest pRequest,
                                                   String pUserView,
                                                   String pData) {
          String lData[] = pData.split(";");
          Connection lMobileCon = null;
          PreparedStatement lStatement = null;
          try {
              String lselectfield = "";
              lMobileCon = getConnectionByDSName(pRequest);
              HashMap decoratorName = new HashMap();
              decoratorName.put("0", "ZeroNumberFormatter");
              decoratorName.put("2", "SimpleCurrencyDecorator");
              decoratorName.put("1", "SimpleCurrencyDecorator");
              decoratorName.put("3", "ThreePrecisionCurrencyDecorator");
              decoratorName.put("4", "FourPrecisionCurrencyDecorator");

              for (int i = 0; i < lData.length; i++) {
                  String vdata[] = lData[i].split("###");
                  lselectfield = "update med_report_field set mrf_decorator=? where retail_outlet_id=? and mrf_report_id= ? and mrf_title =?";
                  lStatement = prepareStatement(lMobileCon, lselectfield, String.valueOf(decoratorName.get(vdata[1])), pUserView, pReportId, vdata[0]);
                  lStatement.executeUpdate();
                  lStatement.close();
                  lStatement = null;
              }
            lMobileCon.close();
            lMobileCon = null;
          }
          catch(Exception ex) {
              logger.log(Level.INFO,"Exception",ex);
          }
          finally {
              try {
                  if (lMobileCon != null) {
                      lMobileCon.close();
                      lMobileCon = null;
                  }
              
              }
              catch(Exception ex) {
                  logger.log(Level.INFO,"Exception",ex);
              }
          }
      }


      public static ArrayList setColumnRemoveListForView( String pReportId,
                                                                        HttpServletRequest pRequest,
                                                                          String pView, String pTableMode) {
          String lUserId = "";
          String lGroupCondition = "";
          String lHideCondition = "AND MRF_HIDE <>1 ";
          ArrayList lShowList = new ArrayList();
          Hashtable lHideField = new Hashtable();
          Connection lConnection =null;
          ResultSet lResultSet =null;
          PreparedStatement lStatement = null;

          try {
              if(!isWebReporter) lGroupCondition = " AND MRF_GROUP<>1 ";
            lConnection = getConnectionByDSName(pRequest);
            String lQry = "SELECT MRF_COLUMN,MRF_TITLE,MRF_POSITION from med_report_field  where 1=1 and retail_outlet_id=? and mrf_report_id=?  AND (MRF_COLUMN_REMOVED = 1 ) " + lGroupCondition+ " AND MRF_FILTER <> 1" +
                                       " AND MRF_SELECTED_FIELD<>0 and mrf_prod_config = 0 AND MRF_COLUMN NOT LIKE '%|_CAT|_%' ESCAPE '|' ORDER BY MRF_POSITION ";
            lStatement = prepareStatement(lConnection, lQry, pView, pReportId);
            lResultSet = lStatement.executeQuery();
            while (lResultSet.next()) {
                String lcolumnName = lResultSet.getString("MRF_COLUMN");
                String lcolumnTitle = lResultSet.getString("MRF_TITLE");
                String lPosition = lResultSet.getString("MRF_POSITION");
                String data[] = new String[4];
                data[0] = lcolumnName;
                data[1] = lcolumnTitle;
                data[2] = "false";
                data[3] = lPosition;
                lShowList.add(data);
                lHideField.put(lcolumnName, lcolumnTitle);
                data = null;
            }
            lResultSet.close();
            lResultSet =null;
            lStatement.close();
            lStatement = null;
            lConnection.close();
            lConnection =null;
           lConnection = getConnectionByDSName(pRequest);
           if(isWebReporter) lHideCondition = "";
            lQry = "SELECT MRF_COLUMN,MRF_TITLE,MRF_POSITION from med_report_field  where 1=1 and retail_outlet_id=? and mrf_report_id=?  AND (MRF_COLUMN_REMOVED = 0 OR MRF_COLUMN_REMOVED IS NULL ) " + lGroupCondition+" AND MRF_FILTER <> 1 " + lHideCondition +" AND MRF_SELECTED_FIELD<>0 and mrf_prod_config = 0 AND MRF_COLUMN NOT LIKE '%|_CAT|_%' ESCAPE '|' ORDER BY MRF_POSITION ";
            lStatement = prepareStatement(lConnection, lQry, pView, pReportId);
            lResultSet = lStatement.executeQuery();
            while (lResultSet.next()) {
                String lcolumnName = lResultSet.getString("MRF_COLUMN");
                String lcolumnTitle = lResultSet.getString("MRF_TITLE");
                String lPosition = lResultSet.getString("MRF_POSITION");
                String data[] = new String[4];
                data[0] = lcolumnName;
                data[1] = lcolumnTitle;
                data[2] = "true";
                data[3] = lPosition;
                String titlevalue = lcolumnTitle;
                lShowList.add(data);
                lHideField.put(lcolumnName, titlevalue);
                data = null;
                titlevalue = null;
                lcolumnName = null;
            }
            lResultSet.close();
            lResultSet = null;
            lStatement.close();
            lStatement = null;
            lConnection.close();
            lConnection = null;
          }
          catch(Exception ex) {
              logger.log(Level.INFO,"Exception",ex);
          }
          finally {
              try {
                  if(lConnection != null) {
                      lConnection.close();
                      lConnection = null;
                  }
                  if(lResultSet != null) {
                  lResultSet.close();
                  lResultSet = null;
                  }

              }
              catch(Exception ex) {
                }
            }
          return lShowList;
      }
}
