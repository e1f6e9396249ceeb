<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.Role" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Role role = user.getCurrentRole();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>欢迎，<%= user.getUserName() %></h1>
<p>当前角色：<%= role == null ? "" : role.getRoleName() %></p>
<ul>
<li><a href="ecCommonSwitchUserRolePage">切换角色</a></li>
<li><a href="ecAdminShowOnlineUsers">在线用户</a></li>
<li><a href="ecAdminUserManagement">用户管理</a></li>
<li><a href="ecAdminDeptManagement">部门管理</a></li>
<li><a href="ecAdminDeptUserManagement">部门用户管理</a></li>
<li><a href="ecAdminUTUserTreeList">用户关系树</a></li>
<li><a href="ecCommonChangeUserPasswordPage">修改密码</a></li>
<li><a href="ecCommonAreaShowProvince">地区</a></li>
<li><a href="ecAdminLogout">退出</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
