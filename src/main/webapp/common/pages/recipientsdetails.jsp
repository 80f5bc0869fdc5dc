<%-- Page of recipientsdetails.do (RecipientsAction): the recipients of a bulk mail with their status (request
     attribute "results", a CustomView with the columns ID, Recipients, Status, Type). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.rennero.raymedi.common.db.CustomView,java.util.SortedMap" %>
<html>
<head><title>Recipients</title></head>
<body>
<table id="recipients" border="1">
<tr><th>Recipients</th><th>Status</th><th>Type</th></tr>
<% CustomView view = (CustomView) request.getAttribute("results");
   if (view != null) for (SortedMap row : view.getRows()) { %>
<tr><td><%= String.valueOf(row.get("Recipients")).replace("<", "&lt;") %></td><td><%= row.get("Status") %></td><td><%= row.get("Type") %></td></tr>
<% } %>
</table>
Total: <%= request.getAttribute("totalRecord") %>
</body>
</html>
