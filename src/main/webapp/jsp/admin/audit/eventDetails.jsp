<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.RequestEvent" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	RequestEvent item = (RequestEvent) request.getAttribute("item");
	String id = item.getEventId();
	String categoryId = item.getEventCategory();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>访问页面</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>访问页面</h1>
<form method="post" action="ecAdminALMUpdateRequestEvent" name="eventForm">
<input type="hidden" name="eventId" value="<%= h(id) %>">
<input type="hidden" name="categoryId" value="<%= h(categoryId) %>">
<p>编号：<%= h(id) %></p>
<p>请求：<input type="text" name="requestEvent" value="<%= text(item.getRequestEvent()) %>"></p>
<p>名称：<input type="text" name="name" value="<%= text(item.getName()) %>"></p>
<p>排序：<input type="text" name="sortKey" value="<%= h(item.getSortKey()) %>"></p>
<p><label><input type="checkbox" name="allowLogOn" value="1"<%= "1".equals(item.getAllowLogOn()) ? " checked" : "" %>>记录日志</label></p>
<p>说明：<input type="text" name="description" value="<%= text(item.getDescription()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<form method="post" action="ecAdminALMMoveRequestEvent" name="moveForm">
<input type="hidden" name="eventId" value="<%= h(id) %>">
<input type="hidden" name="categoryId" value="<%= h(categoryId) %>">
<p>移动到（末级分类编号）：<input type="text" name="moveTo"> <input type="submit" value="移动"></p>
</form>
<ul>
<li><a href="ecAdminALMDeleteRequestEvent?eventId=<%= h(id) %>&categoryId=<%= h(categoryId) %>">删除访问页面</a></li>
<li><a href="ecAdminALMShowEventsOfCategory?categoryId=<%= h(categoryId) %>">返回访问页面列表</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
