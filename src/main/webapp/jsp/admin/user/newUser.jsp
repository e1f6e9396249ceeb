<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String parentId = (String) request.getAttribute("parentId");
	String userPath = (String) request.getAttribute("userPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加用户</h1>
<p>上级：<%= text(userPath) %></p>
<% if (!NetAdminPermission.hasPermissionToCreateNewUser(user, parentId)) { %>
<p class="msg">上级不是部门，或部门的许可用户数已用完，不能添加用户。</p>
<% } else { %>
<form method="post" action="ecAdminUMAddUser" name="newUserForm">
<%-- 添加失败时命令按 userId（空则用 parentId）返回，所以带一个空的 userId --%>
<input type="hidden" name="userId" value="">
<input type="hidden" name="parentId" value="<%= h(parentId) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>登录名（不填则添加机构节点）：<input type="text" name="loginName"></p>
<p>名称：<input type="text" name="userName"></p>
<p>密码：<input type="password" name="password"></p>
<p><label><input type="checkbox" name="isActive" value="true" checked>启用</label>
<label><input type="checkbox" name="isVisible" value="1" checked>可见</label>
<label><input type="checkbox" name="isDeptEntity" value="true">部门</label></p>
<p>许可用户数：<input type="text" name="licenseNumber" value="1"></p>
<p>部门代码：<input type="text" name="deptCode"></p>
<p>排序：<input type="text" name="sortBy"></p>
<p>有效期：<input type="text" name="validFrom"> 至 <input type="text" name="validTo"></p>
<p><input type="submit" value="添加"></p>
</form>
<h2>添加到部门用户列表</h2>
<form method="post" action="ecAdminDUMAddUser" name="newDeptUserForm">
<input type="hidden" name="userId" value="">
<input type="hidden" name="parentId" value="<%= h(parentId) %>">
<p>登录名：<input type="text" name="loginName"> 名称：<input type="text" name="userName"> 密码：<input type="password" name="password"></p>
<p><label><input type="checkbox" name="isActive" value="true" checked>启用</label>
<label><input type="checkbox" name="isVisible" value="1" checked>可见</label>
<label><input type="checkbox" name="isDeptEntity" value="true">部门</label>
许可用户数：<input type="text" name="licenseNumber" value="1"> 部门代码：<input type="text" name="deptCode"> 排序：<input type="text" name="sortBy"></p>
<p><input type="submit" value="添加"></p>
</form>
<% } %>
<p><a href="ecAdminUMShowUserDetails?userId=<%= parentId %>">返回上级</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
