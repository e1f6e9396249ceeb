<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.Role,com.ecommerce.data.SessionUser,com.ecommerce.helper.RoleHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 快速授权：给部门及其全部下级授予或撤销所选角色
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List roles;
	try {
		roles = new RoleHelper().getAll();
	} catch (Exception e) {
		throw new ServletException(e);
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>快速授权</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>快速授权</h1>
<form method="post" action="ecAdminURQuickAuthorizePermission" name="quickForm">
<p>部门编号：<input type="text" name="deptId" required> <a href="ecAdminUTSelectorUser" target="_blank">查找编号</a></p>
<ul>
<% for (int i = 0; i < roles.size(); i++) { Role r = (Role) roles.get(i); %>
<li><label><input type="checkbox" name="roleId" value="<%= text(r.getRoleId()) %>"><%= text(r.getRoleName()) %></label></li>
<% } %>
</ul>
<p><input type="submit" value="授予角色"> <input type="submit" formaction="ecAdminURQuickUnAuthorizePermission" value="撤销角色"></p>
</form>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
