<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
<h1>Login</h1>
<form method="post" action="j_security_check">
  <p>User (tenant:user) <input type="text" name="j_username"></p>
  <p>Password <input type="password" name="j_password"></p>
  <p><button type="submit">Login</button></p>
</form>
<form method="post" action="<%= request.getContextPath() %>/openIDServlet.view">
  <p>OpenID <input type="text" name="openid_identifier"> <button type="submit">Login with OpenID</button></p>
</form>
</body>
</html>
