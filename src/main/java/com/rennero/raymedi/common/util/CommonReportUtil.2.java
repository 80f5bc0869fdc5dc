package com.rennero.raymedi.common.util;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public final class CommonReportUtil {

	private static Logger logger = Logger.getLogger("CommonReportUtil.class");
	public static boolean isWebReporter = false;

	private static PreparedStatement prepare(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof Number) {
				ps.setObject(i + 1, params[i]);
			} else {
				ps.setString(i + 1, (String) params[i]);
			}
		}
		return ps;
	}

	private static void executeStatement(Connection con, String sql, Object... params) throws SQLException {
		PreparedStatement ps = prepare(con, sql, params);
		try {
			ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	
			
	public static void saveRelatedReport(String rprTyp, String rptId, String[] relatedRprTypArray, String[] relatedRptIdArray) throws Exception{
		
		int related_report_type = 1;
		
		if(rprTyp.equals("commonReport")){
			related_report_type = 0;
		}
		
		Connection con = null;
			try {
				con = DatabaseUtil.getTransactionConnection();
				StringBuilder sbLocal = new StringBuilder();
				
				sbLocal.append("DELETE from hq_related_report ");
				sbLocal.append(" WHERE HRR_ACTION_TYPE=?");
				sbLocal.append(" AND HRR_ACTION_NAME=? ");
				sbLocal.append("   AND HRR_ACTION_ID=? ");
				executeStatement(con, sbLocal.toString(), related_report_type, rprTyp, rptId);
												
				for(int i = 0; i < relatedRprTypArray.length; i++){
					String relatedRprTyp = relatedRprTypArray[i];
					String relatedRptId = relatedRptIdArray[i];
					
					
					int related_rprType = 1;
					if(relatedRprTyp.equals("commonReport") || CommonReportUtil.isWebReporter){
						related_rprType = 0;
					}
					
					sbLocal.setLength(0);
					sbLocal.append("INSERT into hq_related_report (HRR_ACTION_TYPE, HRR_ACTION_NAME, HRR_ACTION_ID, HRR_RELATED_ACTION_TYPE, HRR_RELATED_ACTION_ID )");
					sbLocal.append(" VALUES (?,  ");
					sbLocal.append("?, ?, ?,?)");
					executeStatement(con, sbLocal.toString(), related_report_type, rprTyp, rptId, related_rprType, relatedRptId);
					
				}
				
				DatabaseUtil.commit(con);
			}catch(Exception e){
				throw e;
				
			}finally{
				if (con != null) {
					try {
						con.close();

					} catch (Exception e) {
						logger.log(Level.SEVERE, "exception ", e);
					}
				}
			}
			
		
	}
	
    // Returns the dummy column name when the expression is not a plain column name, else null
    public static String getDummyColumnName(String bString, String dummyColumnName){
        String rStr = null;

        if (bString.indexOf(' ') > 0 || bString.indexOf('+') > 0 || bString.indexOf('*') > 0 || bString.indexOf('/') > 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf("sum(") >= 0 || bString.indexOf("SUM(") >= 0 || bString.indexOf("count(") >= 0 || bString.indexOf("COUNT(") >= 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf("case ") >= 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf('[') >= 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf('(') >= 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf('.') >= 0){
            rStr = dummyColumnName;
        } else if (bString.startsWith("'") ){
            rStr = dummyColumnName;
        } else if (bString.matches("[0-9]+")){
            rStr = dummyColumnName;
        } else if (bString.indexOf('-') > 0){
            rStr = dummyColumnName;
        } else if (bString.indexOf("concat") > 0){
            rStr = dummyColumnName;
        }

        return rStr;
    }
	
    public static int getNewCommonReportId(Connection con, HttpServletRequest request) throws Exception {
        String r_retailOutletId = getLowVersionOutlet(request, con);
        if (r_retailOutletId == null){
            r_retailOutletId = "1";
        }
        return getNewCommonReportId(con, r_retailOutletId, 89999999);
    }

    public static int getNewCommonReportId(Connection con, String selectedRetailOutletId, int minValue) throws Exception {
        ResultSet rs = null;
        PreparedStatement ps = null;
        int maxid = 0;
    	String outletfilter = "";
    	  
    	if(!isWebReporter)
    		outletfilter = "  and RETAIL_OUTLET_ID = ?"; 
    	
        try{
            StringBuilder rQuery = new StringBuilder();
            rQuery.setLength(0);
            rQuery.append("select ifnull(max(MRB_ID), 0) as MAX_ID ");
            rQuery.append("from MED_REPORT_BASE ");
            rQuery.append("where MRB_ID > ").append(minValue).append(" ");
            rQuery.append(outletfilter);
            
            if (outletfilter.length() > 0) {
                ps = prepare(con, rQuery.toString(), selectedRetailOutletId);
            } else {
                ps = prepare(con, rQuery.toString());
            }
            rs = ps.executeQuery();
            
            rs.next();
            maxid = rs.getInt("MAX_ID");
            if ( maxid < minValue){
                maxid = minValue;
            }
            maxid = maxid + 1;
        } catch (Exception ex) {
            throw ex;
        } finally {
            if ( rs != null ) {
                try{
                    rs.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "exception ", ex);
                }
            }
            if ( ps != null ) {
                try{
                    ps.close();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "exception ", ex);
                }
            }
        }
        return maxid;
    }

    public static void getRecentRpts(String usernam,String userid,String MrbId,Connection con) {
        getRecentRpts(usernam,userid,MrbId,con,null);
    }
    public static void getRecentRpts(String usernam,String userid,String MrbId,Connection con, String retailOutletId) {

        ResultSet rset = null;
        PreparedStatement pstmt = null;
        String MrbName = null;
        long maxrow =0;
        int rowcount = 0;
        String outletFilter = "";
        String outletFieldToInsert = "";
        String outletFieldValueToInsert = "";
        
        try {
        	if (retailOutletId != null && retailOutletId.trim().length() > 0) {
        		outletFilter = getLowerVersionOutletFilter(retailOutletId);
        		
        		outletFieldToInsert = ", RETAIL_OUTLET_ID";
        		outletFieldValueToInsert = ", ?";
			}
        	
        	
            if (userid ==null) {
               return;
            }


            
            StringBuilder rQuery = new StringBuilder();
            rQuery.setLength(0);
            rQuery.append("Select Mrb_name ");
            rQuery.append("From Med_report_Base ");
            rQuery.append("where mrb_id = ?").append(outletFilter);
            
            pstmt = prepare(con, rQuery.toString(), MrbId);
            rset = pstmt.executeQuery();

           
            if (rset.next()) {
                MrbName = rset.getString(1);
            } else {
                logger.log(Level.INFO,"Report id : \""+MrbId+"\" does not exist in Med_Report_base");
                return;
            }
            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;
            
            rQuery.setLength(0);
            rQuery.append("Select Count(*),isnull(Max(Mur_Recent_id),0) ");
            rQuery.append("from Med_User_RecentRpts");
            rQuery.append(" where Mur_User_Id= ?").append(outletFilter);
            
            pstmt = prepare(con, rQuery.toString(), userid);
            rset = pstmt.executeQuery();
           
            if (rset.next()) {
                rowcount = rset.getInt(1);
                maxrow = rset.getLong(2);
            }
            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;
            	

            if (rowcount==11) {
               	rQuery.setLength(0);
                rQuery.append("Delete from Med_User_RecentRpts ");
                rQuery.append("where Mur_Recent_id = (select min(Mur_Recent_Id) ");
                rQuery.append("from Med_User_RecentRpts");
                rQuery.append(" where Mur_User_Id =?)").append(outletFilter);
                
                executeStatement(con, rQuery.toString(), userid);
            
            }


            
            rQuery.setLength(0);
            rQuery.append("Delete from Med_User_RecentRpts ");
            rQuery.append("where Mur_User_Id = ? ");
            rQuery.append("and Mur_Report_Id = ?").append(outletFilter);
            
            executeStatement(con, rQuery.toString(), userid, MrbId);
            

            
            rQuery.setLength(0);
            rQuery.append("insert into Med_User_RecentRpts(Mur_Recent_id, ");
            rQuery.append("Mur_User_Id ,Mur_User_Name ,Mur_Report_Id ,Mur_Report_Name").append(outletFieldToInsert).append(") ");
            rQuery.append("values( ").append(maxrow + 1).append(",?,");
            rQuery.append("?,?,?").append(outletFieldValueToInsert).append(")");
            
            Object[] insertParams = outletFieldValueToInsert.length() > 0
                    ? new Object[] {userid, usernam, MrbId, MrbName, retailOutletId}
                    : new Object[] {userid, usernam, MrbId, MrbName};
            executeStatement(con, rQuery.toString(), insertParams);

        } catch (Exception Ex) {
            logger.log(Level.INFO,"Exception",Ex);
        }   finally{
        	try{
        	if (rset != null) rset.close();
        	if (pstmt != null) pstmt.close();
        	}catch(Exception e){
        		logger.log(Level.SEVERE, "exception ", e);
        	}
        }


    }




    public static boolean setFavoritReport(String MrbId, String empId, HttpServletRequest request) {
    	return setFavoritReport(MrbId, empId, null, request);
    }

    public static boolean setFavoritReport(String MrbId, String empId, String userRetailOutletId, HttpServletRequest request) {

        Connection con = null;
    	ResultSet rset = null;
    	PreparedStatement pstmt = null;
    	String MrbName = null;
    	long maxrow =0;
    	int rowcount = 0;
    	String userid = null;
    	String outletId="";
    	String outletFilter = "";
        String outletFieldToInsert = "";
        String outletFieldValueToInsert = "";

       	try {


            con = DatabaseUtil.getConnection();

            if (MrbId ==null) {
                logger.log(Level.INFO,"Report id is NULL");
                return false;
            }

            outletId =  getLowVersionOutlet(request, con);
            
            if(outletId != null && outletId.trim().length() >0){
            	outletFilter = getLowerVersionOutletFilter(outletId);
            	
            	outletFieldToInsert = ", RETAIL_OUTLET_ID";
        		outletFieldValueToInsert = ", ?";
            }
             
            StringBuilder sbUserQuery = new StringBuilder();
            sbUserQuery.append("select rem_emp_userid from rsm_employee_master where rem_emp_id =?");
            
            pstmt = prepare(con, sbUserQuery.toString(), empId);
            rset = pstmt.executeQuery();

            

            if (rset.next()) {
                userid = rset.getString(1);
            }
            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;


            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("Select Mrb_name ");
            sbQuery.append("From Med_report_Base ");
            sbQuery.append("where mrb_id = ?").append(outletFilter);
            
            pstmt = prepare(con, sbQuery.toString(), MrbId);
            rset = pstmt.executeQuery();

            if (rset.next()) {
                MrbName = rset.getString(1);
            }
            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;
            

            sbQuery.setLength(0);
            sbQuery.append("Select Count(*),isnull(Max(Muf_Recent_id),0) ");
            sbQuery.append("from Med_User_FavRpts");
            sbQuery.append(" where Muf_User_Id= ?").append(outletFilter);
            
            pstmt = prepare(con, sbQuery.toString(), empId);
            rset = pstmt.executeQuery();

            if (rset.next()) {
              rowcount = rset.getInt(1);
              maxrow = rset.getLong(2);
            }

            rset.close();
            rset =null;
            pstmt.close();
            pstmt = null;

          

            if (rowcount==11) {
            	sbQuery.setLength(0);
                sbQuery.append("Delete from Med_User_FavRpts ");
                sbQuery.append("where Muf_Recent_id = (select min(Muf_Recent_Id) ");
                sbQuery.append("from Med_User_FavRpts");
                sbQuery.append(" where Muf_User_Id =?)").append(outletFilter);
                
                
                executeStatement(con, sbQuery.toString(), empId);
            }

            


            
            sbQuery.setLength(0);
            sbQuery.append("Delete from Med_User_FavRpts ");
            sbQuery.append("where Muf_User_Id = ? ");
            sbQuery.append("and Muf_Report_Id = ?").append(outletFilter);
            
            
            executeStatement(con, sbQuery.toString(), empId, MrbId);
            
            

           
            sbQuery.setLength(0);
            sbQuery.append("insert into Med_User_FavRpts(Muf_Recent_id, ");
            sbQuery.append("Muf_User_Id ,Muf_User_Name ,Muf_Report_Id ,Muf_Report_Name").append(outletFieldToInsert).append(") ");
            sbQuery.append("values( ").append(maxrow + 1).append(",?,");
            sbQuery.append("?,?,?").append(outletFieldValueToInsert).append(")");

           
            Object[] insertParams = outletFieldValueToInsert.length() > 0
                    ? new Object[] {empId, userid, MrbId, MrbName, outletId}
                    : new Object[] {empId, userid, MrbId, MrbName};
            executeStatement(con, sbQuery.toString(), insertParams);

       	} catch (Exception e) {
            logger.log(Level.INFO,"Exception",e);
       	    return false;
        } finally{
            try{
		        if(con !=null)
		        	con.close();
		        if(rset !=null)
                    rset.close();
		        if(pstmt !=null)
                    pstmt.close();
		   } catch (Exception e){
		        logger.log(Level.SEVERE, "exception ", e);
		   }

        }
       	
        return true;

   }


    
    private static String cachedValue = null;
    private static String defaultValue = "";
    public static void setDateFilterColumnAndTitle(Connection con, int reportId, String commentsField) throws Exception {
    	ResultSet rs = null;
    	String replaceCommentsField = "";
    	StringBuilder sb = new StringBuilder(150);
    	
    	try {
    		commentsField = getNullCheckedValue(commentsField);
    		sb.setLength(0);
        	sb.append("select MRF_COLUMN, MRF_TITLE from MED_REPORT_FIELD where 1=1 ");
        	sb.append(replaceCommentsField).append(" ");
    		sb.append("and MRF_REPORT_ID = ");
    		sb.append(reportId).append(" ");
        	if ( commentsField != null) {
            	sb.append("and MRF_COLUMN = '");
            	sb.append(commentsField.replaceAll("'", "''")).append("'");
        	} else { 
            	sb.append("and MRF_TYPE = 'D'");
        	}
        	rs = DatabaseUtil.getResultSet(con, sb.toString());
        	
            String mrfField = null;
            String mrfTitle = null;

            if ( rs.next()) {
        		mrfField = rs.getString("MRF_COLUMN");
        		mrfTitle = rs.getString("MRF_TITLE");
        		mrfTitle = getTitleForDisplay(mrfTitle);
        	}
            rs.close();
            rs = null;

        	mrfField = getNullCheckedValue(mrfField);
        	mrfTitle = getNullCheckedValue(mrfTitle);
    		if (mrfField == null) {
        		if ( commentsField == null) {
        			mrfField = "";
        		} else {
        			mrfField = commentsField;
        		}
        	}
    		
    		if (mrfTitle == null ) {
    			mrfTitle = "";
    		}
    		CommonReportUtil.cachedValue = mrfField;
    		CommonReportUtil.defaultValue = mrfTitle;
        	logger.log(Level.FINE,"Date Column is : "+CommonReportUtil.cachedValue);
        	logger.log(Level.FINE,"Date Title is  : "+CommonReportUtil.defaultValue);
		} catch (Exception e) {
        	logger.log(Level.INFO,"Exception",e);
		} finally {
			if ( rs != null) {
				rs.close();
			}
		}
    }
    
    public static String getMrbDateFilterColumn() {
    	return cachedValue;
    }
    
    public static String getMrbDateFilterTitle() {
    	return defaultValue;
    }
    
    public static String getDateFilterColumn(String value) throws Exception {
    	String[] innerArray = value.split("\\(");
    	String rStr = null;
    	for ( int i = 0; i < innerArray.length; i++) {
    		int index = innerArray[i].indexOf(',');
    		if ( index>0 ) {
    			if ( rStr !=null) {
    				return rStr;
    			}
    			rStr = innerArray[i].split(",")[0];
    		}
    		
    	}
    
    	
    	return rStr;

	}
 
    private static String addDateRangeParams(String nameValPairs) throws Exception {
    
		if ( !CommonReportUtil.isWebReporter ) {
			return nameValPairs;
		}
		
    	String localRetStr = nameValPairs;
    	
		StringBuilder sbUrl = new StringBuilder(150);
		sbUrl.setLength(0);
    	if (localRetStr != null && localRetStr.indexOf('\'') >0 ) {
    		String[] strArray = localRetStr.split("'");
    		for (String str: strArray) {
        		if (str.indexOf(".do")>=0) {
        			str = str + "&fromdate=$fromdate&todate=$todate";
        		}
        	    if ( sbUrl.length()>0 ) {
        	    	sbUrl.append("'");
        	    }
        	    sbUrl.append(str);
    	    }
    	}
    	if (sbUrl.length()>0) {
    		localRetStr = sbUrl.toString();
    	}
		return localRetStr;
		
	}
    public static String getCustomizedXlink(HashMap<String, String> hm, String xlink, boolean debug) throws Exception {
    	
    	String customized_xlink = null;
    	Iterator<String> keys = null;
    	if (debug) {
    		logger.log(Level.INFO,"map = "+hm);
    	}
    	if ( hm != null && hm.size()>0) {
    		keys = hm.keySet().iterator();
    	}
    	if ( keys != null) {
    		customized_xlink = xlink;
    		while (keys.hasNext()) {
    			String key = (String) keys.next();
    			if (customized_xlink.contains(key)) {
    				customized_xlink = customized_xlink.replace(key, hm.get(key));
    			}
    		}
    		if ( getMrbDateFilterColumn() != null && ( xlink.indexOf("fromdate") < 0 && xlink.indexOf("todate") < 0)) {
    			customized_xlink = addDateRangeParams(customized_xlink);
    		}
    		if (customized_xlink.indexOf(' ')>=0) {
    			customized_xlink = customized_xlink.replaceAll(" ", "%20");
    		}

    		if (customized_xlink.startsWith("{")) {
    			customized_xlink = customized_xlink.substring(1);
    			if ( customized_xlink.indexOf('#') <0) {
    				customized_xlink = customized_xlink.substring(0, customized_xlink.length()-1);
    			}
    		}
     	}
    	if (debug) {
        	logger.log(Level.INFO,"xlink : "+xlink);
    		logger.log(Level.INFO,"customized_xlink : "+customized_xlink);
    	}
		return 	customized_xlink;
    
    }    

    public static String getCurrentReportParamList(HttpServletRequest request, String dbParam) throws Exception {

    	String params = null;
    	Enumeration<String> enm = null;
    	StringBuilder sb = new StringBuilder(20);
		sb.setLength(0);
    	
		if(request != null){
			if((params = request.getParameter("current_param_list")) != null){
				request.setAttribute("current_param_list", params);
			}else{
		    	enm = request.getParameterNames(); 
			}
		}
		
    	
    	
    	if(enm != null){
    		String[] Request_Names = {"debug","reportid", "sub","fromdate","todate","dsname","linkid","popup", "productId"};
    		
            while (enm.hasMoreElements()) {
            	
            	String paramName = ((String) enm.nextElement()).toLowerCase().trim();
            	boolean isExists = false;
            	for(String defaultParam : Request_Names){
					if(defaultParam.equalsIgnoreCase(paramName)){
						isExists = true;
						break;
					}
				}
            	
            	if(!isExists){
            		if(sb.length() != 0){
		            	sb.append(",");
		            }
		            sb.append(paramName);
            	}
            	
            }
            
            
            String requestParams = sb.toString();
            if(!"".equals(requestParams))
            	requestParams = sortCommaList(requestParams);
            
            boolean match = true;
            
            String[] paramsAry = dbParam.split("#");
            
            for (int i = 0; i < paramsAry.length; i++) {
            	
				String tmpParam = paramsAry[i].toLowerCase().trim();
				if(tmpParam != null && tmpParam.trim().length() > 0)
					tmpParam = sortCommaList(tmpParam);
				logger.log(Level.INFO,"Params defined in DataBase : "+tmpParam+" <-: :-> Params Available in Request : "+requestParams);
				
            	if(requestParams.equals(tmpParam)){
					params = i+"@"+tmpParam;
					request.setAttribute("current_param_list", params);
					match = false;
					logger.log(Level.INFO,"Param \""+requestParams+"\" matched with \""+tmpParam+"\"");
					break;
				}
			}
            
			if(match)
        		throw new Exception("Param(s) is/are not matched with the param(s) defined in DataBase. Available Param(s) : \""+requestParams+"\" should be matched with : "+dbParam.replaceAll("#", " (OR) ").toLowerCase());
        	
    	}

    	logger.log(Level.INFO," return value :: "+params);
    	
        return params;
    
    }
    private static String sortCommaList(String commaList){
    	String rtnValue = null;
    	StringBuilder sbLocal = new StringBuilder(50);
    	
    	sbLocal.setLength(0);

        String[] filterStrArray = commaList.split(",");
        Arrays.sort(filterStrArray);
        
        for (String param : filterStrArray) {
        	if(sbLocal.length() != 0){
            	sbLocal.append(",");
            }
            sbLocal.append(param);
		
        }
        
        if(sbLocal.length() > 0)
        	rtnValue = sbLocal.toString();
    	
    	return rtnValue;
    }
   
}
