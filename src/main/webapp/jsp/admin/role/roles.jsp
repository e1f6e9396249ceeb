<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.Role,com.ecommerce.permission.NetAdminPermission,com.ecommerce.data.SessionUser,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 角色列表（分页）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator roles = paging.getData();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色管理</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>角色管理</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>名称</th><th>模板</th><th>说明</th><th>图片</th><th>操作</th></tr>
<% while (roles != null && roles.hasNext()) { Role r = (Role) roles.next(); %>
<tr><td><a href="ecAdminRMShowRoleDetails?itemId=<%= text(r.getRoleId()) %>"><%= text(r.getRoleId()) %></a></td><td><%= text(r.getRoleName()) %></td>
<td><%= text(r.getTemplateId()) %></td><td><%= text(r.getDescription()) %></td>
<td><% if (r.getPicHash().length() > 0) { %><img src="ecCommonGetRolePicture?itemId=<%= text(r.getRoleId()) %>" alt=""><% } %></td>
<td><a href="ecAdminRMRoleAppTree?roleId=<%= text(r.getRoleId()) %>">授权（树）</a> <a href="ecAdminRMRoleApps?itemId=<%= text(r.getRoleId()) %>">授权（列表）</a> <% if (NetAdminPermission.hasPermissionToDeleteRole(user, r.getRoleId())) { %><a href="ecAdminRMDeleteRole?itemId=<%= text(r.getRoleId()) %>">删除</a><% } %></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecAdminRoleManagement?reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<li><a href="ecAdminRMToNewRolePage">添加角色</a></li>
<li><a href="ecAdminRMShowRolesWithApp">角色与应用一览</a></li>
<li><a href="ecAdminAppManagement">应用管理</a></li>
<li><a href="ecAdminTemplateManagement">页面模板管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
