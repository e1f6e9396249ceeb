<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><jsp:useBean id="roleAppTreeBean" scope="session" class="com.ecommerce.tree.RoleApplicationTreeBean" /><%
	// 角色授权树：勾选的应用提交给 ecAdminRMUpdateRoleAppsMethod0；每次按角色重新生成
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String roleId = request.getParameter("roleId");
	roleAppTreeBean.setTreeName("roleAppTree");
	roleAppTreeBean.setRoleId(roleId == null ? "" : roleId);
	roleAppTreeBean.setReload(true);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>角色授权</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>角色授权</h1>
<%= roleAppTreeBean.renderHTML(request) %>
<p><a href="javascript:document.menu.submit()">保存</a></p>
<p><a href="ecAdminRMShowRoleDetails?itemId=<%= roleId %>">角色信息</a> <a href="ecAdminRoleManagement">返回角色管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
