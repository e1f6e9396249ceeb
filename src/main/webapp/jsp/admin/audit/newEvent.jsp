<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List availableEvents = (List) request.getAttribute("availableEvents");
	String categoryId = (String) request.getAttribute("categoryId");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加访问页面</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加访问页面</h1>
<% if (!NetAdminPermission.hasPermissionToAddNewRequestEvent(user, categoryId)) { %>
<p class="msg">只能在末级分类中添加访问页面。</p>
<% } else { %>
<form method="post" action="ecAdminALMAddRequestEvent" name="newEventForm">
<input type="hidden" name="categoryId" value="<%= h(categoryId) %>">
<p>请求：<select name="requestEvent">
<% for (int i = 0; i < availableEvents.size(); i++) { String key = (String) availableEvents.get(i); %><option value="<%= h(key) %>"><%= h(key) %></option>
<% } %></select></p>
<p>名称：<input type="text" name="name"></p>
<p>排序：<input type="text" name="sortKey"></p>
<p><label><input type="checkbox" name="allowLogOn" value="1" checked>记录日志</label></p>
<p>说明：<input type="text" name="description"></p>
<p><input type="submit" value="添加"></p>
</form>
<% } %>
<p><a href="ecAdminALMShowEventsOfCategory?categoryId=<%= h(categoryId) %>">返回访问页面</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
