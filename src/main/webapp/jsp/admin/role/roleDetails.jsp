<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.Role,com.ecommerce.data.SessionUser,com.ecommerce.data.Template,com.ecommerce.helper.TemplateHelper,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Role r = (Role) request.getAttribute("item");
	List templates;
	try {
		templates = new TemplateHelper().getAll();
	} catch (Exception e) {
		throw new ServletException(e);
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色信息</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>角色信息</h1>
<% if (r.getPicHash().length() > 0) { %><p><img src="ecCommonGetRolePicture?itemId=<%= text(r.getRoleId()) %>" alt="<%= text(r.getRoleName()) %>"></p><% } %>
<form method="post" action="ecAdminRMUpdateRole" name="roleForm" enctype="multipart/form-data">
<input type="hidden" name="roleId" value="<%= h(r.getRoleId()) %>">
<p>编号：<%= text(r.getRoleId()) %></p>
<p>名称：<input type="text" name="roleName" value="<%= text(r.getRoleName()) %>"></p>
<p>页面模板：<select name="templateId">
<% for (int i = 0; i < templates.size(); i++) { Template t = (Template) templates.get(i); %><option value="<%= text(t.getTempId()) %>"<%= t.getTempId().equals(r.getTemplateId()) ? " selected" : "" %>><%= text(t.getTempName()) %></option>
<% } %></select></p>
<p>说明：<input type="text" name="description" value="<%= text(r.getDescription()) %>"></p>
<p>更换图片（小于500KB）：<input type="file" name="pic"></p>
<p><input type="submit" value="保存"></p>
</form>
<ul>
<li><a href="ecAdminRMRoleAppTree?roleId=<%= text(r.getRoleId()) %>">授权（树）</a></li>
<li><a href="ecAdminRMRoleApps?itemId=<%= text(r.getRoleId()) %>">授权（列表）</a></li>
<% if (NetAdminPermission.hasPermissionToDeleteRole(user, r.getRoleId())) { %><li><a href="ecAdminRMDeleteRole?itemId=<%= text(r.getRoleId()) %>">删除角色</a></li><% } %>
<li><a href="ecAdminRoleManagement">返回角色管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
