<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.business.b2c.util.LongList,com.ecommerce.data.Application,com.ecommerce.data.Role,com.ecommerce.data.SessionUser,com.ecommerce.helper.ApplicationHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 角色授权（列表）：appId<应用>=1 为授权，提交给 ecAdminRMUpdateRoleAppsMethod1
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Role r = (Role) request.getAttribute("item");
	LongList held = r.getAllAppIDs();
	List apps;
	try {
		apps = new ApplicationHelper().getAll();
	} catch (Exception e) {
		throw new ServletException(e);
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色授权</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>角色授权：<%= text(r.getRoleName()) %></h1>
<form method="post" action="ecAdminRMUpdateRoleAppsMethod1" name="roleAppsForm">
<input type="hidden" name="roleId" value="<%= text(r.getRoleId()) %>">
<table border="1">
<tr><th>授权</th><th>应用</th><th>关键字</th></tr>
<% for (int i = 0; i < apps.size(); i++) { Application a = (Application) apps.get(i); %>
<tr><td><input type="checkbox" name="appId<%= text(a.getAppId()) %>" value="1"<%= held != null && held.contains(a.getID()) ? " checked" : "" %>></td><td><%= text(a.getAppName()) %></td><td><%= text(a.getAppKey()) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="保存"></p>
</form>
<p><a href="ecAdminRMShowRoleDetails?itemId=<%= text(r.getRoleId()) %>">角色信息</a> <a href="ecAdminRoleManagement">返回角色管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
