<%-- Page of addComment.do (AddCommentAction), opened by commonUserNote's "Add New Comments": a new comment on the
     report just run (request form userCommentForm with the active types, impacts and statuses), saved with
     submitButton=Save; "saved" or "error" tells the outcome. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.rennero.raymedi.commonweb.forms.UserCommentForm,java.util.List,org.apache.struts.util.LabelValueBean,org.apache.struts.util.ResponseUtils" %>
<% UserCommentForm form = (UserCommentForm) request.getAttribute("userCommentForm"); %>
<%! private static String options(List<LabelValueBean> list) {
	StringBuilder html = new StringBuilder();
	for (int i = 0; list != null && i < list.size(); i++) {
		html.append("<option value=\"").append(ResponseUtils.filter(list.get(i).getValue())).append("\">")
				.append(ResponseUtils.filter(list.get(i).getLabel())).append("</option>");
	}
	return html.toString();
} %>
<html>
<head><title>User Comments</title></head>
<body>
<% if (request.getAttribute("saved") != null) { %><p id="saved"><%= request.getAttribute("saved") %></p><% } %>
<% if (request.getAttribute("error") != null) { %><p id="error">The comment was not saved</p><% } %>
<form name="userCommentForm" action="addComment.do" method="post">
<input type="hidden" name="reportid" value="<%= ResponseUtils.filter(form.getReportid()) %>">
<input type="hidden" name="actionName" value="<%= ResponseUtils.filter(form.getActionName()) %>">
<table>
<tr><td>Summary</td><td><input type="text" name="cmt_summary" id="cmt_summary" size="50"></td></tr>
<tr><td>Description</td><td><textarea name="cmt_description" id="cmt_description" cols="50" rows="5"></textarea></td></tr>
<tr><td>Type</td><td><select name="cmt_type"><%= options(form.getTypeList()) %></select></td></tr>
<tr><td>Impact</td><td><select name="cmt_impacts"><%= options(form.getImpactList()) %></select></td></tr>
<tr><td>Status</td><td><select name="cmt_status"><%= options(form.getStatusTypeList()) %></select></td></tr>
</table>
<input type="submit" name="submitButton" id="saveComment" value="Save">
</form>
</body>
</html>
