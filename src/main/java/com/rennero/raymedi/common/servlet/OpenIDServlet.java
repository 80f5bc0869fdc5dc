/*
 * Runs both legs of an OpenID relying-party login on openid4java. A request with openid_identifier
 * and without is_return=true goes to authRequest. It discovers and associates with the provider,
 * keeps the discovery in the session under "openid-disc", attaches attribute requests and sends
 * the browser to the provider. The provider's callback carries is_return=true and goes to
 * processReturn. There verifyIdentifier checks it against that session entry and the shared
 * ConsumerManager and copies the returned attributes into request attributes and a JSON object.
 * processReturn then stores a row in openid_authinfo and redirects or forwards according to
 * PROJECT_PROPERTIES and the Host header; requests with neither parameter go to /index.do.
 */
package com.rennero.raymedi.common.servlet;

import com.rennero.raymedi.common.util.ConnectionUtil;
import com.rennero.raymedi.common.util.DatabaseUtil;
import com.rennero.raymedi.common.util.DebugUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.openid4java.OpenIDException;
import org.openid4java.consumer.ConsumerException;
import org.openid4java.consumer.ConsumerManager;
import org.openid4java.consumer.InMemoryConsumerAssociationStore;
import org.openid4java.consumer.InMemoryNonceVerifier;
import org.openid4java.consumer.VerificationResult;
import org.openid4java.discovery.DiscoveryInformation;
import org.openid4java.discovery.Identifier;
import org.openid4java.message.AuthRequest;
import org.openid4java.message.AuthSuccess;
import org.openid4java.message.MessageExtension;
import org.openid4java.message.ParameterList;
import org.openid4java.message.ax.FetchRequest;
import org.openid4java.message.ax.FetchResponse;
import org.openid4java.message.sreg.SRegRequest;
import org.openid4java.message.sreg.SRegResponse;

public class OpenIDServlet extends HttpServlet {

	/**
	 * SimpleDateFormat is not thread-safe and this instance is shared by all requests, so
	 * processReturn formats only while holding its lock; this form fills the logintime column.
	 */
	private static final  SimpleDateFormat timestampFormat     = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);

	/**
	 * Fourteen-digit form used inside ukey; it is formatted under the same lock as
	 * timestampFormat.
	 */
	private static final  SimpleDateFormat compactTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.ENGLISH);

	/**
	 * Static and always true here, so request details, return URLs and discovery results are
	 * logged on every call.
	 */
	private static boolean debugEnabled = true;

	private ServletContext servletContext;

	/**
	 * Built once in init and shared by every request; the association store and nonce verifier it
	 * is given live in this servlet's memory, so the verify on return relies on the state left by
	 * associate in authRequest.
	 */
	private ConsumerManager consumerManager;

	/**
	 * The logger name is the literal text "OpenIDServlet.class", not a name taken from the class.
	 */
	private Logger logger = Logger.getLogger("OpenIDServlet.class");
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init must run first because getServletContext(), used by both request paths, reads
		// the config stored by GenericServlet.
		super.init(config);
		servletContext = config.getServletContext();
		logger.log(Level.INFO,"context: " + servletContext);
		try {
			this.consumerManager = new ConsumerManager();
			this.consumerManager.setAssociations(new InMemoryConsumerAssociationStore());
			// 5000 is the maximum nonce age handed to the verifier, which remembers response
			// nonces so a repeated response is rejected.
			this.consumerManager.setNonceVerifier(new InMemoryNonceVerifier(5000));
		} catch (RuntimeException e) {
			// Wrapping the RuntimeException makes the container treat the servlet as failed to
			// initialise instead of serving requests with a null manager.
			throw new ServletException(e);
		}
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// Both methods share one path, so the provider's callback is handled whether it arrives as
		// a GET redirect or a POSTed form.
		doPost(request,response);
	}

	@Override
	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		if(debugEnabled){
			StringBuilder requestDetails = DebugUtil.getRequestDetails(request);
			logger.log(Level.INFO,requestDetails.toString());
		}
		// Checked before openid_identifier, so a callback is processed as a return even if it also
		// carries that parameter.
		if ("true".equals(request.getParameter("is_return"))){
			processReturn(request,response);
		}
		else{
			String identifier = request.getParameter("openid_identifier");
			if (identifier!= null){
				authRequest(identifier, request, response);
			}
			else{
				RequestDispatcher rd = getServletContext().getRequestDispatcher("/index.do");
				rd.forward(request,response);
			}
		}
	}

	@SuppressWarnings("rawtypes")
	public String authRequest(String userSuppliedString,HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException{
		try {
			String returnToUrl;
			// getRequestURL excludes the query string, so the return URL is rebuilt from scratch;
			// for example openid_returnpage=next.jsp and type=facebook add
			// "&returnPage=next.jsp&clienttype=facebook", which verifyIdentifier and processReturn
			// later read back.
			if(request.getParameter("openid_returnpage")==null){
				returnToUrl = request.getRequestURL().toString()	+ "?is_return=true";
			}else{
				returnToUrl = request.getRequestURL().toString()	+ "?is_return=true&returnPage="+request.getParameter("openid_returnpage")+"&clienttype="+request.getParameter("type");
			}
			if(debugEnabled){
				logger.log(Level.INFO,"returnToUrl="+returnToUrl);
				logger.log(Level.INFO,"userSuppliedString="+userSuppliedString);
			}
			// Discovery or association failures surface as OpenIDException and end in the 400
			// response at the bottom.
			List discoveries = consumerManager.discover(userSuppliedString);
			if(debugEnabled)
				logger.log(Level.INFO,"discoveries="+discoveries);
			DiscoveryInformation discovered = consumerManager.associate(discoveries);
			if(debugEnabled)
				logger.log(Level.INFO,"discovered="+discovered);

			// Must be stored before the browser leaves, because verifyIdentifier reads this same
			// session entry on return; a new session on return means verify gets a null discovery.
			request.getSession().setAttribute("openid-disc", discovered);

			AuthRequest authReq = consumerManager.authenticate(discovered,returnToUrl);
			FetchRequest fetch = FetchRequest.createFetchRequest();
			SRegRequest sregReq = SRegRequest.createFetchRequest();
			if(userSuppliedString.indexOf("yahoo") > 0 ){
				fetch.addAttribute("email",	"http://axschema.org/contact/email", true);
				fetch.addAttribute("fullname","http://axschema.org/namePerson", true);
			}else if(userSuppliedString.indexOf("anyopenid") > 0 ){
				fetch.addAttribute("email","http://axschema.org/contact/email", true);
				fetch.addAttribute("fullname","http://axschema.org/namePerson", true);
			}else if(userSuppliedString.indexOf("google") > 0 ){
				fetch.addAttribute("email","http://axschema.org/contact/email", true);
				fetch.addAttribute("fullname","http://axschema.org/namePerson/first", true);
			}else if(userSuppliedString.indexOf("sam") > 0) {
				// For identifiers containing "sam", mapAttributeAlias later renames aliases such
				// as contact_internet_email back to email.
				fetch.addAttribute("email","http://axschema.org/contact/internet/email",true);
				fetch.addAttribute("fullname","http://axschema.org/namePerson/fullname",true);
				fetch.addAttribute("id","http://axschema.org/namePerson/id",true);
				fetch.addAttribute("groupids", "http://axschema.org/namePerson/groupids",true);
				fetch.addAttribute("roleid","http://axschema.org/namePerson/roleid",true);
			}else{
				fetch.addAttribute("email","http://schema.openid.net/contact/email", true);
				fetch.addAttribute("fullname","http://schema.openid.net/namePerson", true);
			}
			
			// Each optional attribute is requested only when its parameter is exactly "1"; dob is
			// the one marked required in the AX request while optional in SReg.
			if("1".equals(request.getParameter("nickname"))){
				sregReq.addAttribute("nickname", false);
			}
			if("1".equals(request.getParameter("email"))){
				fetch.addAttribute("email","http://schema.openid.net/contact/email", false);
				sregReq.addAttribute("email", false);
			}
			if("1".equals(request.getParameter("fullname"))){
				fetch.addAttribute("fullname", "http://schema.openid.net/contact/fullname", false);
				sregReq.addAttribute("fullname", false);
			}
			if("1".equals(request.getParameter("dob"))){
				fetch.addAttribute("dob", "http://schema.openid.net/contact/dob", true);
				sregReq.addAttribute("dob", false);
			}
			if("1".equals(request.getParameter("gender"))){
				fetch.addAttribute("gender", "http://schema.openid.net/contact/gender", false);
				sregReq.addAttribute("gender", false);
			}
			if("1".equals(request.getParameter("postcode"))){
				fetch.addAttribute("postcode", "http://schema.openid.net/contact/postcode", false);
				sregReq.addAttribute("postcode", false);
			}
			if("1".equals(request.getParameter("country"))){
				fetch.addAttribute("country", "http://schema.openid.net/contact/country", false);
				sregReq.addAttribute("country", false);
			}
			if("1".equals(request.getParameter("language"))){
				fetch.addAttribute("language", "http://schema.openid.net/contact/language", false);
				sregReq.addAttribute("language", false);
			}
			if("1".equals(request.getParameter("timezone"))){
				fetch.addAttribute("timezone", "http://schema.openid.net/contact/timezone", false);
				sregReq.addAttribute("timezone", false);
			}

			// SReg is attached only when at least one flag asked for it, while the AX fetch is
			// always attached because the provider branches above always fill it.
			if (!sregReq.getAttributes().isEmpty()) {
				authReq.addExtension(sregReq);
			}

			authReq.addExtension(fetch);

			if(debugEnabled)
				logger.log(Level.INFO,"isversion2="+discovered.isVersion2());

			// OpenID 1.x gets a plain redirect carrying the request in the URL; version 2 forwards
			// to a JSP with the AuthRequest as "message" and the incoming parameters as
			// "prameterMap", attribute names the page reads as written.
			if(!discovered.isVersion2()){
				response.sendRedirect(authReq.getDestinationUrl(true));
			}else{
				RequestDispatcher dispatcher = getServletContext().getRequestDispatcher("/common/pages/commonOpenidFormredirection.jsp");
				request.setAttribute("prameterMap", request.getParameterMap());
				request.setAttribute("message", authReq);
				dispatcher.forward(request, response);
				
			}
		} catch (OpenIDException e) {
			// Any OpenID failure in this method is logged and answered with 400 Bad Request.
			logger.log(Level.INFO,"Exception",e);
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
		}
		return null;
	}
	@SuppressWarnings("rawtypes")
	private Identifier verifyIdentifier(HttpServletRequest request,JSONObject attributes) {
		try {
			ParameterList response = new ParameterList(request.getParameterMap());

			DiscoveryInformation discovered = (DiscoveryInformation) request.getSession().getAttribute("openid-disc");

			// The full URL including the query string is needed because verify compares it with
			// the return_to the provider signed, which includes is_return and the other
			// parameters.
			StringBuffer receivingURL = request.getRequestURL();
			String queryString = request.getQueryString();
			if (queryString != null && queryString.length() > 0)
				receivingURL.append("?").append(request.getQueryString());

			logger.log(Level.INFO,"discovered : "+ discovered +" , Reciving Url : "+receivingURL.toString());

			VerificationResult verification = consumerManager.verify(receivingURL.toString(),response, discovered);

			// A null verified id means the assertion was rejected, cancelled or failed checks; the
			// caller then takes its failure branch.
			Identifier verified = verification.getVerifiedId();
			
			if (verified == null){
				return null;
			}
			String verifiedIdentifier = verified.toString();
			logger.log(Level.INFO,"checkin if the data recived is verified");
			String clientType = request.getParameter("clienttype");
			// Reached only with a non-null verified id, which verification produces for a positive
			// assertion.
			AuthSuccess authSuccess =(AuthSuccess) verification.getAuthResponse();
			String alias = null;
			if (authSuccess.hasExtension("http://openid.net/sreg/1.0")) {
				MessageExtension ext = authSuccess.getExtension("http://openid.net/sreg/1.0");
				if (ext instanceof SRegResponse) {
					SRegResponse sregResp = (SRegResponse) ext;
					Iterator iter = sregResp.getAttributeNames().iterator();
					while (iter.hasNext()) {
						String name = (String) iter.next();
						String value = sregResp.getParameterValue(name);
						// Each SReg attribute becomes a request attribute under its mapped alias,
						// so AX values set later overwrite SReg values of the same name.
						alias = mapAttributeAlias(name,verifiedIdentifier,clientType);
						request.setAttribute(alias,value);
					}
				}
			}
			if (authSuccess.hasExtension("http://openid.net/srv/ax/1.0")) {
				
				FetchResponse fetchResp = (FetchResponse) authSuccess.getExtension("http://openid.net/srv/ax/1.0");
				List aliases = fetchResp.getAttributeAliases();
				Iterator iter = aliases.iterator();
				List values = null;
				
				while (iter.hasNext()) {
					alias = (String) iter.next();
					values = fetchResp.getAttributeValues(alias);
					// Only the first value of each AX alias is kept, and aliases with no values
					// are skipped.
					if(values.size() > 0){
						alias = mapAttributeAlias(alias,verifiedIdentifier,clientType);
						logger.log(Level.INFO,alias +" : " +values.get(0));
						request.setAttribute(alias,values.get(0));
						// A JSONException here abandons the whole verification and returns null,
						// sending processReturn into its failure branch.
						attributes.put(alias,values.get(0));						
					}
				}
			}
			return verified;
		} catch (OpenIDException e) {
			logger.log(Level.INFO,"Exception",e);
		} catch (JSONException je) {
			logger.log(Level.INFO,"Exception",je);
		}
		return null;
	}
	private void processReturn(HttpServletRequest request,HttpServletResponse response) throws ServletException,IOException {
		JSONObject attributes = new JSONObject();
		Identifier identifier = verifyIdentifier(request,attributes);
		logger.log(Level.INFO,"identifier: " + identifier+" Email id "+ request.getAttribute("email"));
		// Failure branch: a Host header equal, ignoring case, to CHROME_DOMAIN_NAME redirects to
		// CHROME_REDIRECT_URL; any other host, or a missing property, which leaves the name null
		// so equalsIgnoreCase is false, forwards to /login.do.
		if (identifier == null){			
			String host = request.getHeader("host");
			logger.log(Level.INFO,"host : "+host);
			Connection con = null;
			ResultSet rsProperties = null;
			try {
				con = ConnectionUtil.getBaseDBConnection(null, false,false);
				rsProperties = DatabaseUtil.getResultSet(con,"Select PROP_NAME,PROP_VALUE from PROJECT_PROPERTIES where PROP_NAME in ('CHROME_DOMAIN_NAME','CHROME_REDIRECT_URL')");
				String strChromeDomainName = null, strChromeRedirectURL=null;
				while(rsProperties.next()){
					if(rsProperties.getString("PROP_NAME").equalsIgnoreCase("CHROME_DOMAIN_NAME")){
						strChromeDomainName = rsProperties.getString("PROP_VALUE");
					}
					else if(rsProperties.getString("PROP_NAME").equalsIgnoreCase("CHROME_REDIRECT_URL")){
						strChromeRedirectURL = rsProperties.getString("PROP_VALUE");
					}
				}

				if(host.equalsIgnoreCase(strChromeDomainName)){
					logger.log(Level.INFO,"... returning to "+strChromeRedirectURL+" due to identifier is null");
					response.sendRedirect(strChromeRedirectURL);
				}else{
					logger.log(Level.INFO,"... returning to login.do due to identifier is null");
					ServletContext ctx = getServletContext();
					RequestDispatcher  rd = ctx.getRequestDispatcher("/login.do");
					rd.forward(request,response);
				}
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception  in processReturn: ",e);
			}finally{
				// Each close has its own try so a failure closing the result set still lets the
				// connection close.
				if(rsProperties!=null)	try{		rsProperties.close();	} catch (Exception e) {	logger.log(Level.INFO,"Exception",e);	}
				if(con!=null)			try{		con.close();			} catch (Exception e) {	logger.log(Level.INFO,"Exception : ",e);	}
			}
		}else{	
			Date date = new Date();
			String strTimeStamp;
			String strTime;
			// One Date feeds both formats under one lock, so logintime and the time inside ukey
			// describe the same instant.
			synchronized (timestampFormat) {
				strTimeStamp = timestampFormat.format(date);
				strTime = compactTimestampFormat.format(date);
			}

			String strIdentifier = identifier.getIdentifier();
			String host = request.getHeader("host");
			// For a Host of "app:8080" the key starts "app:8080-", then 14 digits and a random
			// UUID, and the replace turns it into "app@8080-…"; the same key is stored in the row
			// and later exposed as secretkey.
			String ukey = host + "-"+ strTime + "-" + UUID.randomUUID().toString();
			ukey = ukey.replace(':','@');
			// Set by verifyIdentifier from SReg or AX, and null when the provider returned no
			// email.
			String strEmail = (String) request.getAttribute("email");

			request.setAttribute("attributes",attributes.toString());

			Connection con = null;
			ResultSet rsTenantEmail = null, rsProperties = null;
			boolean stored = false;
			try {

				// attributes.get throws JSONException when no email came back through AX, which is
				// caught below before stored is set and yields a 500; the timestamp is not escaped
				// because it holds only digits, dashes, spaces and colons.
				String openid_authinfo = "insert into openid_authinfo(ukey,emailid,host,identifier,attributes,logintime) values('"
					+ escapeSql(ukey) + "','" + escapeSql(String.valueOf(attributes.get("email"))) + "','" + escapeSql(host) + "','" + escapeSql(strIdentifier) + "','" + escapeSql(attributes.toString())
					+ "','" + strTimeStamp + "') ";

				con = ConnectionUtil.getBaseDBConnection(null, false,false);
				DatabaseUtil.executeQuery(con,openid_authinfo);
				// Set only after the insert succeeds; later failures are logged and fall through
				// to the return page instead of sending an error.
				stored = true;

				String strChromeDomainName = null,strChromeRedirectPath = null,strChromeRedirectURL = null;
				rsProperties = DatabaseUtil.getResultSet(con,"Select PROP_NAME,PROP_VALUE from PROJECT_PROPERTIES where PROP_NAME in ('CHROME_DOMAIN_NAME','CHROME_REDIRECT_PATH','CHROME_REDIRECT_URL')");
				while(rsProperties.next()){
					if(rsProperties.getString("PROP_NAME").equalsIgnoreCase("CHROME_DOMAIN_NAME")){
						strChromeDomainName =  rsProperties.getString("PROP_VALUE");
					}
					else if(rsProperties.getString("PROP_NAME").equalsIgnoreCase("CHROME_REDIRECT_PATH")){
						strChromeRedirectPath =  rsProperties.getString("PROP_VALUE");
					}
					else if(rsProperties.getString("PROP_NAME").equalsIgnoreCase("CHROME_REDIRECT_URL")){
						strChromeRedirectURL =  rsProperties.getString("PROP_VALUE");
					}
				}

				if(host.equalsIgnoreCase(strChromeDomainName)){
					String strRedirectUrl;

					rsTenantEmail = DatabaseUtil.getResultSet(con,"Select TENANT_DOMAIN_NAME from TENANT_INFO where TENANT_EMAIL_ID='"+escapeSql(strEmail)+"'");
					if(rsTenantEmail.next())
						strRedirectUrl = "http://"+rsTenantEmail.getString(1)+strChromeRedirectPath;
					else
						strRedirectUrl = strChromeRedirectURL;

					logger.log(Level.INFO,"Redirecting to URL "+strRedirectUrl+" for emailid="+strEmail);
					response.sendRedirect(strRedirectUrl);
					// Skips the forward below; the finally block still closes the result sets and
					// connection.
					return;
				}
			} catch (Exception e) {
				logger.log(Level.INFO,"Exception",e);
				if(!stored){
					// Only failures before the row is stored end the request with 500 Internal
					// Server Error.
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
			}finally{
				if(rsTenantEmail!=null)		try{	rsTenantEmail.close();	} catch (Exception e) {	logger.log(Level.INFO,"Exception",e);	}
				if(rsProperties!=null)		try{	rsProperties.close();	} catch (Exception e) {	logger.log(Level.INFO,"Exception",e);	}
				if(con!=null)				try{	con.close();			} catch (Exception e) {	logger.log(Level.INFO,"Exception",e);	}
			}

			// Any other host, or a failure after the record is stored, continues to the return page.
			request.setAttribute("identifier", identifier.getIdentifier());
			request.setAttribute("secretkey", ukey);
			logger.log(Level.INFO,"... returning to commonOpenidReturn.jsp");
			// The session's currentPage is appended as redirectAction; when it is absent, string
			// concatenation appends the text "null".
			String returnPage = (String) request.getSession().getAttribute("currentPage");
			logger.log(Level.INFO,"Openid Return Url : "+request.getParameter("returnPage"));
			String nextIndex;
			// File.getName keeps only the last path segment, so returnPage "a/b/next.jsp" forwards
			// to "/common/pages/next.jsp?redirectAction=…".
			if (request.getParameter("returnPage") == null){
				nextIndex = "/common/pages/commonOpenidReturn.jsp";
			} else{
				// the return page is a page of the return page's folder
				nextIndex = "/common/pages/" + new File(request.getParameter("returnPage")).getName() + "?redirectAction=" + returnPage;
			}
			RequestDispatcher dispatcher = this.getServletContext().getRequestDispatcher(nextIndex);
			dispatcher.forward(request, response);
		}
	}
	// Doubles single quotes so a value cannot end the SQL string literal it is placed in.
	private static String escapeSql(String value){
		// For example O'Brien becomes O''Brien; a null value stays null, and the callers'
		// concatenation then writes the text null inside the quotes.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Renames provider aliases to the names the rest of the servlet reads: for a facebook client
	 * type, alias1 becomes email and alias2 fullname. For identifiers containing "sam", four
	 * contact_/namePerson_ aliases are shortened, while namePerson_roleid and any other alias pass
	 * through unchanged.
	 */
	private String mapAttributeAlias(String alias,String identifier,String clientType){
		
		if(clientType != null){
			if(clientType.equalsIgnoreCase("facebook") && alias.equalsIgnoreCase("alias1")){
				alias = "email";
			}else if(clientType.equalsIgnoreCase("facebook") && alias.equalsIgnoreCase("alias2")){
				alias = "fullname";
			}
		}
		
		if(identifier != null){
			if(identifier.contains("sam")){
				
				if(alias.equals("contact_internet_email"))
					alias = "email";
				else if(alias.equals("namePerson_fullname"))
					alias = "fullname";
				else if(alias.equals("namePerson_groupids"))
					alias  = "groupids";				
				else if(alias.equals("namePerson_id"))
					alias = "id";
			}
		}
		logger.log(Level.INFO,"ALIASSS"+alias);
		return alias;
	}
	
}
