<%-- Page of importPrintProfile.do (ImportPrintProfileAction): the outcome (request attribute "result"), the print
     profile files stored in med_print_upload (attribute "dbList": [seqno, file name] rows) with download
     (oprvalue=1) and delete (oprvalue=2) links, and the upload form (file field "profilexml"). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %>
<html>
<head><title>Print Profiles</title></head>
<body>
<div id="result"><%= request.getAttribute("result") == null ? "" : request.getAttribute("result") %></div>
<table id="profiles">
<% List rows = (List) request.getAttribute("dbList");
   if (rows != null) for (Object o : rows) { List r = (List) o; %>
<tr><td><%= r.get(0) %></td><td><%= r.get(1) %></td>
<td><a href="importPrintProfile.do?oprvalue=1&amp;rowvalue=<%= r.get(0) %>">Download</a></td>
<td><a href="importPrintProfile.do?oprvalue=2&amp;rowvalue=<%= r.get(0) %>">Delete</a></td></tr>
<% } %>
</table>
<form action="importPrintProfile.do" method="post" enctype="multipart/form-data">
<input type="file" name="profilexml"/> <input type="submit" value="Upload"/>
</form>
</body>
</html>
