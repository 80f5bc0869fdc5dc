<%@ page contentType="text/html; charset=UTF-8" %>
<%
	String message = (String) request.getAttribute("com.rennero.raymedi.tomcat.auth.LOGIN_FAILURE_MESSAGE");
	if (message == null) {
		message = "Invalid user name or password.";
	}
	message = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
%>
<!DOCTYPE html>
<html>
<head><title>Login failed</title></head>
<body>
<h1>Login failed</h1>
<p class="login-failure-message"><%= message %></p>
</body>
</html>
