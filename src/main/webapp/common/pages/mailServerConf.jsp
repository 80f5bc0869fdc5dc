<%-- Page of mailServerConf.do (MailServerConfigAction): the SMTP settings form (form bean emailConfigForm) with
     Save and TestMail, and the action's messages (request attributes updated, sent, failed, warnmsg). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.rennero.raymedi.commonweb.forms.EmailConfigForm" %>
<%!
	static String v(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
%>
<% EmailConfigForm f = (EmailConfigForm) request.getAttribute("emailConfigForm"); if (f == null) f = new EmailConfigForm(); %>
<html>
<head><title>Mail Server Settings</title></head>
<body>
<div id="mailServerMessage">
<% if (request.getAttribute("updated") != null) { %>Mail server settings saved.<% } %>
<% if (request.getAttribute("sent") != null) { %>Test mail sent.<% } %>
<% if (request.getAttribute("failed") != null) { %>Test mail failed. <%= v(request.getAttribute("failed")) %><% } %>
<% if (request.getAttribute("warnmsg") != null) { %><%= v(request.getAttribute("warnmsg")) %><% } %>
</div>
<form action="mailServerConf.do" method="post">
<input type="hidden" name="layerView" value="<%= v(request.getAttribute("layerView")) %>"/>
Server <input name="mailServerName" value="<%= v(f.getMailServerName()) %>"/>
Port <input name="mailPort" value="<%= v(f.getMailPort()) %>"/>
User <input name="mailUserName" value="<%= v(f.getMailUserName()) %>"/>
Password <input type="password" name="mailPassword" value="<%= v(f.getMailPassword()) %>"/>
From <input name="fromEmailId" value="<%= v(f.getFromEmailId()) %>"/>
Status <input name="emailStatus" value="<%= v(f.getEmailStatus()) %>"/>
Test mail to <input name="toEmailId" value=""/>
<input type="submit" name="submitButton" value="Save"/>
<input type="submit" name="submitButton" value="TestMail"/>
</form>
</body>
</html>
