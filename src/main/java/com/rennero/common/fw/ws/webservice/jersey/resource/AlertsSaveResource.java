/*
 * Takes a POSTed XML body of config ids and statuses and writes each status to the matching
 * alert_configs row in one JDBC batch. insertAlertConfig reads the tenant from the request's host
 * header and passes it, with the body, to alertConfigs. alertConfigs parses the body twice through
 * parseXmlNodes, once for id elements and once for status elements, pairs them by position and
 * reports the outcome as a WebServiceStatus.
 */
package com.rennero.common.fw.ws.webservice.jersey.resource;

import com.rennero.common.webservice.model.WebServiceStatus;
import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.CurrentThreadUtil;
import com.rennero.raymedi.common.util.SetupConfig;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@Path("/saveAlert")
public class AlertsSaveResource 
{
	private Logger logger = Logger.getLogger("AlertsSaveResource.class");
	
	@Path("/configs")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	public WebServiceStatus insertAlertConfig(String strXmlRequest)
	{
		logger.log(Level.INFO, "The input from alerts is: "+strXmlRequest);
		String tenantId = null;
		// The request is taken from the current thread, so when none is bound it is null and
		// tenantId stays null.
		HttpServletRequest request = CurrentThreadUtil.getHttpServletRequest();
		if(request != null){
			tenantId = request.getHeader("host");
		}
		return alertConfigs( new StringBuffer(strXmlRequest), tenantId);
	}
	
	public WebServiceStatus alertConfigs(StringBuffer strXmlRequest, String tenantId){
		Connection con = null;
		PreparedStatement ps = null;
		try{
			NodeList idNode = parseXmlNodes(strXmlRequest, "id");
			NodeList statusNode = parseXmlNodes(strXmlRequest, "status");
			// With multi-tenant mode on, the host header value chooses the tenant's database;
			// otherwise the default connection is used and tenantId is ignored.
			if(SetupConfig.IS_MULTI_TENANT_ENABLED)
				con = ConnectionUtil.getMultiTenantConnection(tenantId);
			else
				con = ConnectionUtil.getConnection();
			ps = con.prepareStatement("update alert_configs set status=? where config_id=?");
			// The nth id is paired with the nth status, so the counts must match. For example, 3
			// ids and 2 statuses return an error and run no update, while the finally block still
			// closes the statement and connection opened above.
			if(idNode.getLength() != statusNode.getLength())
				return WebServiceStatus.error("The count of id and status do not match.");
			for(int i=0;i< idNode.getLength();i++){
				ps.setString(1, getElementText((Element) statusNode.item(i)));
				ps.setString(2, getElementText((Element) idNode.item(i)));
				ps.addBatch();
			}
			// All updates are sent in one executeBatch call; with zero id elements the batch is
			// empty and success is still returned.
			ps.executeBatch();
		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception on config update : ", e);
			return WebServiceStatus.error("Unexpected error: "+e.getMessage());
		}finally{
			if(ps != null){
				try{
					ps.close();
				}catch(Exception e1){
					logger.log(Level.INFO, "Exception" ,e1);
				}
				
			}
			if(con != null){
				try{
					con.close();
				}catch(Exception e1){
					logger.log(Level.INFO, "Exception" ,e1);
				}
			}
		}
		
		return WebServiceStatus.success();
	}
	
	/**
	 * Parses the whole buffer into a new DOM on each call and returns every element with the given
	 * tag at any depth, in document order; a parse failure is logged and yields null.
	 */
	private NodeList parseXmlNodes(StringBuffer xmlRequestStr, String nodeName){
		NodeList nodes = null;
		Document xmlRequest = null;
		InputSource xmlSource = null;
		try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations to prevent external entity resolution
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            xmlSource = new InputSource();
            xmlSource.setCharacterStream(new StringReader(xmlRequestStr.toString()));
            xmlRequest = documentBuilder.parse(xmlSource);
            nodes = xmlRequest.getElementsByTagName(nodeName);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "###Exception while parsing xml : ", e);
        }
		return nodes;
	}
	
	/**
	 * Only the first child node is read: an empty element, or one that starts with a child
	 * element, gives an empty string, and any later text nodes are ignored.
	 */
	private static String getElementText(Element element) {
		Node child = element.getFirstChild();
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			return cd.getData();
		}
		return "";
	}
}
