<%-- Page of addComment.do (AddCommentAction), opened by commonUserNote's "Add New Comments": a new comment on the
     report just run (request form userCommentForm with the active types, impacts and statuses), saved with
     submitButton=Save; "saved" or "error" tells the outcome. With mode=edit and cmt_id it is the action's edit page:
     the loaded comment, its creator, notes (commentNoteDtlsList) and history (commentHistoryList), changed with
     submitButton=Update ("updated"). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.rennero.raymedi.commonweb.forms.UserCommentForm,java.util.List,org.apache.struts.util.LabelValueBean,org.apache.struts.util.ResponseUtils" %>
<% UserCommentForm form = (UserCommentForm) request.getAttribute("userCommentForm");
boolean edit = "edit".equals(request.getParameter("mode")); %>
<%! private static String options(List<LabelValueBean> list, String selected) {
	StringBuilder html = new StringBuilder();
	for (int i = 0; list != null && i < list.size(); i++) {
		html.append("<option value=\"").append(ResponseUtils.filter(list.get(i).getValue())).append("\"")
				.append(list.get(i).getValue().equals(selected) ? " selected" : "").append(">")
				.append(ResponseUtils.filter(list.get(i).getLabel())).append("</option>");
	}
	return html.toString();
}

private static String text(Object value) {
	return value == null ? "" : ResponseUtils.filter(value.toString());
}

private static String rows(Object list) {
	StringBuilder html = new StringBuilder();
	for (Object row : list == null ? new java.util.ArrayList() : (List) list) {
		html.append("<tr>");
		for (String cell : (String[]) row) {
			html.append("<td>").append(text(cell)).append("</td>");
		}
		html.append("</tr>");
	}
	return html.toString();
} %>
<html>
<head><title>User Comments</title></head>
<body>
<% if (request.getAttribute("saved") != null) { %><p id="saved"><%= request.getAttribute("saved") %></p><% } %>
<% if (request.getAttribute("updated") != null) { %><p id="updated"><%= request.getAttribute("updated") %></p><% } %>
<% if (request.getAttribute("error") != null) { %><p id="error">The comment was not saved</p><% } %>
<form name="userCommentForm" action="addComment.do" method="post">
<input type="hidden" name="reportid" value="<%= ResponseUtils.filter(form.getReportid()) %>">
<input type="hidden" name="actionName" value="<%= ResponseUtils.filter(form.getActionName()) %>">
<% if (edit) { %>
<input type="hidden" name="mode" value="edit">
<input type="hidden" name="cmt_id" value="<%= text(form.getCmt_id()) %>">
<input type="hidden" name="isCreatedUser" value="<%= text(request.getAttribute("isCreatedUser")) %>">
<% } %>
<% if (request.getAttribute("createdBy") != null) { %>
<p id="created">Created by <%= text(form.getCreatedByName()) %> (<%= text(request.getAttribute("createdBy")) %>)
on <%= text(request.getAttribute("createdDate")) %>, last updated <%= text(request.getAttribute("updatedDate")) %></p>
<% } %>
<table>
<tr><td>Summary</td><td><input type="text" name="cmt_summary" id="cmt_summary" size="50" value="<%= edit ? text(form.getCmt_summary()) : "" %>"></td></tr>
<tr><td>Description</td><td><textarea name="cmt_description" id="cmt_description" cols="50" rows="5"><%= edit ? text(form.getCmt_description()) : "" %></textarea></td></tr>
<tr><td>Type</td><td><select name="cmt_type"><%= options(form.getTypeList(), edit ? form.getCmt_type() : null) %></select></td></tr>
<tr><td>Impact</td><td><select name="cmt_impacts"><%= options(form.getImpactList(), edit ? form.getCmt_impacts() : null) %></select></td></tr>
<tr><td>Status</td><td><select name="cmt_status"><%= options(form.getStatusTypeList(), edit ? form.getCmt_status() : null) %></select></td></tr>
<% if (edit) { %>
<tr><td>Note</td><td><textarea name="cmt_note" id="cmt_note" cols="50" rows="3"></textarea></td></tr>
<% } %>
</table>
<% if (edit) { %>
<input type="submit" name="submitButton" id="updateComment" value="Update">
<table id="notes"><tr><th>Date</th><th>By</th><th>Note</th></tr><%= rows(request.getAttribute("commentNoteDtlsList")) %></table>
<table id="history"><tr><th>Date</th><th>By</th><th>Action</th><th>Change</th></tr><%= rows(request.getAttribute("commentHistoryList")) %></table>
<% } else { %>
<input type="submit" name="submitButton" id="saveComment" value="Save">
<% } %>
</form>
</body>
</html>
