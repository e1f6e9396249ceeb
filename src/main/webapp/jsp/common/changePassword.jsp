<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 消息在 request 里，或由登录命令放在 Session 里（只显示一次）；登录时转来会带 lastURL
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String msg = (String) request.getAttribute("msg");
	if (msg == null) msg = (String) session.getAttribute("msg");
	session.removeAttribute("msg");
	String lastURL = request.getParameter("lastURL");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>修改密码</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>修改密码</h1>
<% if (msg != null) { %><p class="msg"><%= msg %></p><% } %>
<form method="post" action="ecCommonChangeUserPassword" name="passwordForm">
<% if (lastURL != null && lastURL.length() > 0) { %><input type="hidden" name="lastURL" value="<%= h(lastURL) %>"><% } %>
<p>旧密码：<input type="password" name="oldPassword"></p>
<p>新密码：<input type="password" name="password"></p>
<p><input type="submit" value="修改"></p>
</form>
<% if (lastURL != null && lastURL.length() > 0) { %><p><a href="<%= h(lastURL) %>">暂不修改</a></p><% } %>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
