<%-- Result page of smsServiceManager.do (SMSServiceManagerAction): what the Start/Stop/Refresh did and whether the
     SMS service is available (request attribute "reponsedetail", HTML written by the action). --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>SMS Service</title></head>
<body>
<div id="smsServiceStatus"><%= request.getAttribute("reponsedetail") == null ? "" : request.getAttribute("reponsedetail") %></div>
<form action="smsServiceManager.do" method="post">
<input type="submit" name="operation" value="Start"/>
<input type="submit" name="operation" value="Stop"/>
<input type="submit" name="operation" value="Refresh"/>
</form>
</body>
</html>
