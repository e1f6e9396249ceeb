<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.EventCategory,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	EventCategory item = (EventCategory) request.getAttribute("item");
	String categoryPath = (String) request.getAttribute("categoryPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
	String id = item.getCategoryId();
	String oo = myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>事件分类</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>事件分类</h1>
<p>位置：<%= text(categoryPath) %></p>
<form method="post" action="ecAdminECMUpdateCategory" name="categoryForm">
<input type="hidden" name="categoryId" value="<%= h(id) %>">
<input type="hidden" name="parentId" value="<%= h(item.getParentId()) %>">
<input type="hidden" name="rootRef" value="<%= h(item.getRootRef()) %>">
<input type="hidden" name="currentLevel" value="<%= h(item.getCurrentLevel()) %>">
<input type="hidden" name="isLastLevel" value="<%= h(item.getIsLastLevel()) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>编号：<%= h(id) %></p>
<p>名称：<input type="text" name="categoryName" value="<%= text(item.getCategoryName()) %>"></p>
<p>说明：<input type="text" name="description" value="<%= text(item.getDescription()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<% if (!item.isRoot()) { %>
<form method="post" action="ecAdminECMMoveCategory" name="moveForm">
<input type="hidden" name="categoryId" value="<%= h(id) %>">
<p>移动到（分类编号）：<input type="text" name="moveTo"> <input type="submit" value="移动"></p>
</form>
<% } %>
<ul>
<% if (NetAdminPermission.hasPermissionToCreateNewEventCategory(user, id)) { %><li><a href="ecAdminECMToNewCategoryPage?parentId=<%= h(id) %><%= oo %>">添加下级分类</a></li><% } %>
<% if (NetAdminPermission.hasPermissionToDeleteEventCategory(user, id)) { %><li><a href="ecAdminECMDeleteCategory?categoryId=<%= h(id) %><%= oo %>">删除分类</a></li><% } %>
<% if (item.isLastLevel()) { %><li><a href="ecAdminALMShowEventsOfCategory?categoryId=<%= h(id) %>">访问页面</a></li><% } %>
<li><a href="ecAdminEventCategoryManagement">返回事件分类管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
