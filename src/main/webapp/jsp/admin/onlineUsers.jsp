<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator users = paging.getData();
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>在线用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>在线用户</h1>
<table border="1">
<tr><th>用户名</th><th>登录名</th><th>IP地址</th><th>登录时间</th></tr>
<% while (users != null && users.hasNext()) { SessionUser u = (SessionUser) users.next(); %>
<tr><td><%= text(u.getUserName()) %></td><td><%= text(u.getLoginName()) %></td><td><%= text(u.getIpAddress()) %></td><td><%= text(u.getLogonDate()) %></td></tr>
<% } %>
</table>
<p><a href="ecAdminHome">返回首页</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
