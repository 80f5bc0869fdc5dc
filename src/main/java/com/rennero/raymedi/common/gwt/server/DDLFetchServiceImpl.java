/*
 * Answers a GWT RPC call by echoing the client's map back. When the map names a module, it also
 * adds the text of an XML file from the application's sqlscript directory under the key "xml".
 * Read failures are only logged, so the caller then gets the echoed map without an "xml" entry.
 */
package com.rennero.raymedi.common.gwt.server;

import com.rennero.raymedi.common.gwt.client.MultiFieldService;
import com.rennero.raymedi.common.util.CommonUtil;
import com.rennero.raymedi.common.util.SetupConfig;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DDLFetchServiceImpl extends RemoteServiceServlet implements MultiFieldService   {
	
	/** The logger. */
	private Logger logger = Logger.getLogger("DDLFetchServiceImpl.class");
	
    /**
	 * Gets the info.
	 *
	 * @param data the data
	 * @return the info
	 */
    public Map getInfo(Map data){
    	HashMap hmRes = new HashMap();
    	// Copying the request first means every reply holds all request keys, even when the file
    	// is skipped or cannot be read.
    	hmRes.putAll(data);
    	logger.log(Level.INFO,"data from client = "+data.toString());
    	if(CommonUtil.isValidString((String)data.get("moduleName"))){
            BufferedReader br = null;
            String sCurrentLine ="";
            StringBuilder xml=new StringBuilder();
            String FILE_SEP= System.getProperty("file.separator");
            // The path is fixed under SetupConfig.app_home; the module name only decides whether
            // the file is read and does not choose which file.
            StringBuilder filename = new StringBuilder(SetupConfig.app_home);
            filename.append(FILE_SEP).append("sqlscript").append(FILE_SEP).append("gears_db.xml");
            logger.log(Level.INFO,"ddl file name ="+filename.toString());
            try{
                br = new BufferedReader(new FileReader(filename.toString()));
                while((sCurrentLine = br.readLine())!=null){
                    // readLine drops line endings, so the lines are joined into one string with no
                    // separators.
                    xml.append(sCurrentLine);
                }

                hmRes.put("xml", xml.toString());

            }catch(IOException ie){
                logger.log(Level.SEVERE,"exception",ie);
            }finally{

		// Closing in finally releases the reader whether reading succeeded or threw.
		try {
			if (br != null)br.close();

		} catch (IOException ex) {
                    logger.log(Level.SEVERE,"exception",ex);
                    }
            }
    	}
    	return hmRes;
    }
}
