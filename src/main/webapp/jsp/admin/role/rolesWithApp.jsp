<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,java.util.List,com.business.b2c.util.LongList,com.ecommerce.data.Application,com.ecommerce.data.Role,com.ecommerce.data.SessionUser,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 角色与应用一览：勾选框 Role<角色>App<应用> 为新状态，隐藏域 CurRole<角色>App<应用> 为原有的授权
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) request.getAttribute("paging");
	List apps = (List) request.getAttribute("showApp");
	String msg = (String) request.getAttribute("msg");
	Iterator roles = paging.getData();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色与应用</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>角色与应用</h1>
<% if (msg != null && msg.length() > 0) { %><p class="msg"><%= msg %></p><% } %>
<form method="post" action="ecAdminRMUpdateRoleApps" name="roleAppsForm">
<table border="1">
<tr><th>角色</th><% for (int j = 0; j < apps.size(); j++) { Application a = (Application) apps.get(j); %><th><%= text(a.getAppName()) %></th><% } %></tr>
<% while (roles != null && roles.hasNext()) { Role r = (Role) roles.next(); LongList held = r.getAllAppIDs(); %>
<tr><td><%= text(r.getRoleName()) %></td>
<% for (int j = 0; j < apps.size(); j++) { Application a = (Application) apps.get(j); boolean has = held != null && held.contains(a.getID()); String n = "Role" + r.getRoleId() + "App" + a.getAppId(); %><td><input type="checkbox" name="<%= n %>" value="1"<%= has ? " checked" : "" %>><% if (has) { %><input type="hidden" name="Cur<%= n %>" value="1"><% } %></td><% } %></tr>
<% } %>
</table>
<p><input type="submit" value="保存"></p>
</form>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecAdminRMShowRolesWithApp?reqPage=<%= p %>"><%= p %></a><% } %></p>
<p><a href="ecAdminRoleManagement">返回角色管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
