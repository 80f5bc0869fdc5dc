package com.rennero.common.fw.io.util;
import com.rennero.raymedi.common.util.DatabaseUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.xml.sax.helpers.DefaultHandler;

public class CommAHDXmlConvertor extends DefaultHandler {

    private static Logger logger =Logger.getLogger("CommAHDXmlConvertor.class");

    private ArrayList<String> dbColumns;
    private HashMap<String, String> config;
    private String currentPath = "";
    private String currentElement;
    private boolean updateMandatoryField(String ui_master_id,String ui_segment_id,String ui_column_no,String ui_mandatory_chk_qry,int mand_chk_type){
        boolean returnValue=true;
        Connection con=null;
        try {            
            con = DatabaseUtil.getConnection();
            String ui_query = ui_mandatory_chk_qry;
            if (ui_query != null && !"".equalsIgnoreCase(ui_query.trim()) && !"null".equalsIgnoreCase(ui_query.trim())) {
                if(config !=null) {
                    
                    ui_query = CommOutboundUtil.getStringUsingMacro(ui_query,config);
                }
                if(mand_chk_type == 1) { // QUERY execution
                    returnValue= DatabaseUtil.isRecordExists(con, ui_query);
                }
                if(mand_chk_type == 2) { // expression evaluation
                    returnValue= CommOutboundUtil.getStringUsingEval(ui_query);
                }
            }

      
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception",e);
        }finally {
            try {
                if(con!=null){
                    con.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"Exception",e);
            }
        }
        try{
            if(returnValue){
            	StringBuilder query = new StringBuilder("update xfw_ui_seg_field set UI_MAND_RESULT='1' where ui_master_id='");
                query.append(ui_master_id);
                query.append("' and ui_COLUMN_NO='");
                query.append(ui_column_no);
                query.append("' and ui_SEGMENT_ID='");
                query.append(ui_segment_id);
                query.append("'");
                DatabaseUtil.executeQuery(query.toString());
            }
        }catch (Exception e) {
            logger.log(Level.SEVERE,"Exception",e);
        }
        return returnValue;
    }

    public String methodChkQryEval(String ui_master_id, String SEGMENT_ID, String COLUMN_ID, String COLUMN_INPUT_TYPE, HashMap<String, String> config) {
        String methodValue="";
        Connection con=null;
        ResultSet res = null;
        HashMap<String, String> specmethodList=new HashMap<>();
        //Get Spec Method Values
        try {            
            con = DatabaseUtil.getConnection();
            StringBuilder qry=new StringBuilder("select event_id,DEFAULT_METHOD");
            qry.append(" from xfw_type_spec_method where MASTER_ID='");
            qry.append(ui_master_id);
            qry.append("' and COLUMN_INPUT_TYPE='");
            qry.append(COLUMN_INPUT_TYPE);
            qry.append("'");
            res=DatabaseUtil.getResultSet(con, qry.toString());
            while(res.next()){
                String methodText="";
                if(res.getString("DEFAULT_METHOD") !=null){
                    String dMthd=res.getString("DEFAULT_METHOD");
                    if(config !=null) {
                        dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                    }
                    methodText=dMthd;
                }
                StringBuilder eventSql=new StringBuilder("select EVENT from xfw_event_mast where event_id='");
                eventSql.append(res.getString("event_id"));
                eventSql.append("'");
                String eventName = DatabaseUtil.getString(eventSql.toString());
                String finalMetthodValue = "";
                if(specmethodList.get(eventName) !=null){
                    finalMetthodValue = specmethodList.get(eventName);
                }
                specmethodList.put(eventName,methodText+finalMetthodValue);
            }
      
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception",e);
        }finally {
            try {
                if(con!=null){
                    con.close();
                    con=null;
                }
                if(res!=null){
                    res.close();
                    res=null;
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"Exception",e);
            }
        }
        //Get Event Method Check Query & Values
        try {            
            con = DatabaseUtil.getConnection();
            StringBuilder qry = new StringBuilder("select event_id,method_chk_qry,METHOD_CHK_TYPE,SPECIFIC_METHOD,COMMON_METHOD,DEFAULT_METHOD ");
            qry.append(" from xfw_event_map where master_id='");
            qry.append(ui_master_id);
            qry.append("' and segment_id='");
            qry.append(SEGMENT_ID);
            qry.append("' and column_id='");
            qry.append(COLUMN_ID);
            qry.append("'");
            res=DatabaseUtil.getResultSet(con, qry.toString());
            while(res.next()){
                StringBuilder eventSql=new StringBuilder("select EVENT from xfw_event_mast where event_id='");
                eventSql.append(res.getString("event_id"));
                eventSql.append("'");
                String eventName = DatabaseUtil.getString(eventSql.toString());
                String methodText="";
                boolean checkQueryresults=false;
                String ui_query=res.getString("method_chk_qry");
                int mand_chk_type=res.getInt("METHOD_CHK_TYPE");
                if (ui_query != null && !"".equalsIgnoreCase(ui_query.trim()) && !"null".equalsIgnoreCase(ui_query.trim())) {
                    if(config !=null) {
                        ui_query = CommOutboundUtil.getStringUsingMacro(ui_query,config);
                    }
                    if(mand_chk_type == 1) { // QUERY execution
                        checkQueryresults= DatabaseUtil.isRecordExists(con, ui_query);
                    }else if(mand_chk_type == 2) {
                        checkQueryresults= CommOutboundUtil.getStringUsingEval(ui_query);
                    }
                }
                if(checkQueryresults){
                    if(res.getString("DEFAULT_METHOD") !=null){
                        String dMthd=res.getString("DEFAULT_METHOD");
                        if(config !=null) {
                            dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                        }
                        methodText+=dMthd;
                    }
                    if(res.getString("SPECIFIC_METHOD") !=null){
                        String dMthd=res.getString("SPECIFIC_METHOD");
                        if(config !=null) {
                            dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                        }
                        methodText+=dMthd;
                    }
                }else{
                    if(res.getString("DEFAULT_METHOD") !=null){
                        String dMthd=res.getString("DEFAULT_METHOD");
                        if(config !=null) {
                            dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                        }
                        methodText+=dMthd;
                    }
                    if(res.getString("COMMON_METHOD") !=null){
                        String dMthd=res.getString("COMMON_METHOD");
                        if(config !=null) {
                            dMthd = CommOutboundUtil.getStringUsingMacro(dMthd,config);
                        }
                        methodText+=dMthd;
                    }
                }
                String finalMetthodValue = "";
                if(specmethodList.get(eventName) !=null){
                    finalMetthodValue = specmethodList.get(eventName);
                }
                specmethodList.put(eventName,methodText+finalMetthodValue);
            }
      
        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception",e);
        }finally {
            try {
                if(con!=null){
                    con.close();
                }
                if(res!=null){
                    res.close();
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,"Exception",e);
            }
        }
        for (Map.Entry<String, String> pairs : specmethodList.entrySet()) {  
            methodValue+=" "+pairs.getKey()+"=\"";
            methodValue+=pairs.getValue()+"\" ";
            logger.log(Level.INFO,pairs.getKey()+" = "+pairs.getValue());  
        }
        return methodValue;
    }

}
