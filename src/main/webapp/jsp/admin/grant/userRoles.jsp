<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.Role,com.ecommerce.data.SessionUser,com.ecommerce.data.User" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 用户角色：已有角色（勾选）与上级拥有而本用户没有的角色（未勾选）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	User u = (User) request.getAttribute("userInfo");
	List userRoles = (List) request.getAttribute("userRoles");
	List availableUserRoles = (List) request.getAttribute("availableUserRoles");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
	String id = u.getUserId();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户角色</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>用户角色：<%= text(u.getUserName()) %></h1>
<form method="post" action="ecAdminURUpdateUserRoles" name="rolesForm">
<input type="hidden" name="userId" value="<%= text(id) %>">
<input type="hidden" name="changeFlag" value="1">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= myOldOpen.replace("\"", "&quot;") %>"><% } %>
<p>已有角色：</p>
<ul>
<% for (int i = 0; userRoles != null && i < userRoles.size(); i++) { Role r = (Role) userRoles.get(i); %>
<li><label><input type="checkbox" name="roleId" value="<%= text(r.getRoleId()) %>" checked><%= text(r.getRoleName()) %></label></li>
<% } %>
</ul>
<p>可分配角色：</p>
<ul>
<% for (int i = 0; availableUserRoles != null && i < availableUserRoles.size(); i++) { Role r = (Role) availableUserRoles.get(i); %>
<li><label><input type="checkbox" name="roleId" value="<%= text(r.getRoleId()) %>"><%= text(r.getRoleName()) %></label></li>
<% } %>
</ul>
<p><input type="submit" value="保存"></p>
</form>
<ul>
<li><a href="ecAdminUMShowUserDetails?userId=<%= text(id) %>">返回用户信息</a></li>
<li><a href="ecAdminAdvanceQuickPermission">快速授权</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
