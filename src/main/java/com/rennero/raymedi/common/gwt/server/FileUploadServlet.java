/*
 * Receives uploaded files, moves each into an Attachments folder under the application path, and
 * records its name in a database column, then replies with a JSON form of the uploaded-file map.
 * Each stored name carries its own routing: underscore-separated parts give the ids used to look
 * up the target table and column in view_tfw, the connection to use, and the key values of the row
 * to update. GET requests are handled exactly like POST.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.util.CommonAjaxUtil;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.FileHandlerUtil;
import com.rennero.raymedi.common.util.FileLogUtil;
import com.rennero.raymedi.common.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class FileUploadServlet extends HttpServlet {
    private Logger logger = Logger.getLogger("FileUploadServlet.class");
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
    	doPost(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException {
		logger.log(Level.INFO,"Call saveUploadedFiles with ParamMap(req):"+req.getParameterMap());
        // The returned map links each uploaded file name to its saved file; the same map is both
        // processed below and echoed back as JSON.
        HashMap<String,File> hm = FileHandlerUtil.saveUploadedFiles(req, resp);
		logger.log(Level.INFO,"AFTER Calling saveUploadedFiles,ParamMap(req):"+req.getParameterMap());
		logger.log(Level.INFO,"AFTER Calling saveUploadedFiles, HashMap:"+hm.toString());
        // processNewFile logs its own errors and returns normally, so the JSON reply is written
        // even when a move or database update fails.
        processNewFile(hm);
        JSONObject jObj = CommonAjaxUtil.getJSONObject(hm);
        logger.log(Level.INFO,"json obj got");
        // The JSON goes out as plain text with headers that stop browsers and proxies from caching
        // the reply.
        resp.setContentType("text/plain");
        resp.setHeader("Pragma", "no-cache");
        resp.setHeader("Expires", "0");
        resp.setHeader("Cache-Control", "no-store");
        logger.log(Level.INFO,"****JSON OBJ****"+jObj);
	logger.log(Level.INFO,"****JSON OBJ.toString()****"+jObj.toString());
        PrintWriter writer = resp.getWriter();
        writer.write(jObj.toString());
        writer.close();
    }

    /**
     * For each entry, replaces any same-named file in Attachments and then updates the database,
     * opening one connection per file and closing it after the update. An exception for any file
     * ends the loop, so later files are not processed, and it is logged without reaching the
     * caller.
     */
    public void processNewFile(HashMap<String, File> hm ){
        Iterator it = hm.keySet().iterator();
        Connection con = null;
        try {
            while (it.hasNext()) {
                String fileName = it.next().toString();
                File file = hm.get(fileName);
                // Save File to the file system...
                String attachmentDir=FileLogUtil.filePathMap.get("app_path")+ "web"+File.separator+"Attachments";
                FileHandlerUtil.createDir(attachmentDir);
                // new File(fileName).getName() keeps only the last path element of the key, so the
                // target is always directly inside Attachments.
                String filePath = attachmentDir+File.separator + new File(fileName).getName();
                logger.log(Level.INFO,"FilePath"+filePath);
                File f = new File(filePath);
                // An existing file of the same name is deleted first so the rename can take its
                // place; the result of delete is only logged.
                if(f.exists())
                {
                    logger.log(Level.INFO,filePath+"File Exists So deleting");
                    boolean status = f.delete();
                    logger.log(Level.SEVERE,"Deleted File in path: "+filePath+" is "+ status);
                }
                boolean success = SystemUtil.renameTo(file,new File(filePath));
                logger.log(Level.INFO,"Created file in filepath" + filePath  + "? " + success );
                // For "12_3_7_db$main_1001_A_report.pdf", s[0..2] give the ids 12, 3 and 7, s[3]
                // becomes "db/main" to pick the connection, and s[4] onward supply key values.
                // Fewer than four parts, or non-numeric ids, throw and end the loop.
                String[] s = fileName.split("_");
                String sql = "SELECT COL_ADD_PARAM,MST_TABLENAME,COL_NAME,DB from view_tfw where MST_ID="+Long.parseLong(s[0]) +" AND TABLE_ID="+Long.parseLong(s[1])+" AND ATTRIB_ID = " + Long.parseLong(s[2]);
                logger.log(Level.INFO,"s[3]="+s[3]+"s[3] repl:"+s[3].replaceAll("\\$", "/"));
                con=ConnectionUtil.getConnection(s[3].replaceAll("\\$", "/"));
                logger.log(Level.INFO,"Query!!"+sql);
                ResultSet rs = DatabaseUtil.getResultSet(con, sql);
                logger.log(Level.INFO,"Result!!"+rs.toString());
                String str = "";
                // Only the first matching view_tfw row is used; with no row the file stays moved
                // but no update runs.
                if(rs.next()){
                        String colAddParam = rs.getString(1);
                        String tableName = rs.getString(2);
                        String colName = rs.getString(3);
                        String[] pairs=null;
                        // COL_ADD_PARAM is a comma list of name=value pairs; only the part before
                        // each "=" is used, becoming an extra "AND name = ?" condition.
                        pairs= colAddParam.split(",");
                        // the key values follow the first four parts of the file name
                        for(int i=0; i<pairs.length; i++){
                            String[] pair_i=null;
                            pair_i = pairs[i].split("=");
                            str = str + " AND "+pair_i[0]+" = ? ";
                        }
                         // With pairs "ID=1,CODE=2" this gives "UPDATE t SET c = ? WHERE 1=1 AND
                         // ID = ? AND CODE = ?"; the "1=1" lets every condition be appended the
                         // same way with AND.
                         String update_sql = " UPDATE "+tableName+" SET "+colName+" = ? WHERE 1=1 "+str;
			logger.log(Level.INFO,"update query =" + update_sql );
			PreparedStatement ps = con.prepareStatement(update_sql);
			try {
				// Parameter 1 gets the full uploaded name, and key i goes to parameter i+2 from
				// s[i+4]. With two pairs and the name above, the parameters are "1001" and "A",
				// while "report.pdf" is left unused. A name with fewer than 4 plus pairs parts
				// throws ArrayIndexOutOfBoundsException.
				ps.setString(1, fileName);
				for(int i=0; i<pairs.length; i++){
					ps.setString(i+2, s[i+4]);
				}
				ps.executeUpdate();
			} finally {
				ps.close();
			}
		logger.log(Level.INFO,"ProcessFile Over ");
        	}
                rs.close();
                // Setting con to null after closing keeps the finally block from closing the same
                // connection a second time.
                con.close();
                con = null;
	
            }
	} catch (Exception e) {
		logger.log(Level.SEVERE,"exception",e);
        } finally {
            try {
				if(con !=null)con.close();
			} catch (Exception e) {
				 logger.log(Level.SEVERE,"exception",e);
			 }
        }
    }
}
