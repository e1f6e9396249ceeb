<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.authentication.AuthenticatedUsers,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 命令不放数据：页面直接列出已登录的用户
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	SessionUser[] users = AuthenticatedUsers.getOnlineUsers();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>在线用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>在线用户（<%= users.length %>）</h1>
<table border="1">
<tr><th>用户名</th><th>登录名</th><th>IP地址</th><th>登录时间</th></tr>
<% for (int i = 0; i < users.length; i++) { %>
<tr><td><%= text(users[i].getUserName()) %></td><td><%= text(users[i].getLoginName()) %></td><td><%= h(users[i].getIpAddress()) %></td><td><%= h(users[i].getLogonDate()) %></td></tr>
<% } %>
</table>
<p><a href="ecAdminSystemConfigPage">返回系统配置</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
