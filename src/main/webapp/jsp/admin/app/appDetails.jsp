<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.Application,com.ecommerce.data.SessionUser,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Application a = (Application) request.getAttribute("appInfo");
	String appPath = (String) request.getAttribute("appPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
	String id = a.getAppId();
	String oo = myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>应用信息</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>应用信息</h1>
<p>位置：<%= text(appPath) %></p>
<form method="post" action="ecAdminAMUpdateApp" name="appForm">
<input type="hidden" name="appId" value="<%= h(id) %>">
<input type="hidden" name="parentId" value="<%= h(a.getParentId()) %>">
<input type="hidden" name="rootRef" value="<%= h(a.getRootRef()) %>">
<input type="hidden" name="currentLevel" value="<%= h(a.getCurrentLevel()) %>">
<input type="hidden" name="isLastLevel" value="<%= h(a.getIsLastLevel()) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>编号：<%= h(id) %></p>
<p>名称：<input type="text" name="appName" value="<%= text(a.getAppName()) %>"></p>
<p>关键字：<input type="text" name="appKey" value="<%= text(a.getAppKey()) %>"></p>
<p>允许的IP（空为不限）：<input type="text" name="allowIP" value="<%= text(a.getAllowIP()) %>"></p>
<p>说明：<input type="text" name="description" value="<%= text(a.getDescription()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<form method="post" action="ecAdminAMMoveApp" name="moveForm">
<input type="hidden" name="appId" value="<%= h(id) %>">
<p>移动到（上级编号）：<input type="text" name="moveTo"> <input type="submit" value="移动"></p>
</form>
<ul>
<li><a href="ecAdminAMToNewAppPage?parentId=<%= h(id) %><%= oo %>">添加下级</a></li>
<% if (NetAdminPermission.hasPermissionToDeleteApp(user, a)) { %><li><a href="ecAdminAMDeleteApp?appId=<%= h(id) %><%= oo %>">删除应用</a></li><% } %>
<li><a href="ecAdminAppManagement">返回应用管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
