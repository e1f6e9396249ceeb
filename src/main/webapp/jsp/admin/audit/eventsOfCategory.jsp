<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.RequestEvent,com.ecommerce.util.Paging,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator events = paging.getData();
	String categoryId = (String) request.getAttribute("categoryId");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>访问页面</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>访问页面</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>名称</th><th>请求</th><th>记录日志</th><th>排序</th><th>操作</th></tr>
<% while (events != null && events.hasNext()) { RequestEvent e = (RequestEvent) events.next(); %>
<tr><td><%= h(e.getEventId()) %></td><td><%= text(e.getName()) %></td><td><%= text(e.getRequestEvent()) %></td><td><%= "1".equals(e.getAllowLogOn()) ? "是" : "否" %></td><td><%= h(e.getSortKey()) %></td>
<td><a href="ecAdminALMShowRequestEventDetails?eventId=<%= h(e.getEventId()) %>">详细</a> <a href="ecAdminALMDeleteRequestEvent?eventId=<%= h(e.getEventId()) %>&categoryId=<%= h(categoryId) %>">删除</a></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecAdminALMShowEventsOfCategory?categoryId=<%= h(categoryId) %>&reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<% if (NetAdminPermission.hasPermissionToAddNewRequestEvent(user, categoryId)) { %><li><a href="ecAdminALMNewRequestEvent?categoryId=<%= h(categoryId) %>">添加访问页面</a></li><% } %>
<li><a href="ecAdminECMShowCategoryDetails?categoryId=<%= h(categoryId) %>">分类信息</a></li>
<li><a href="ecAdminALMShowPageSettings">返回访问页面管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
