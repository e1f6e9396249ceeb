<%@ page contentType="text/html; charset=UTF-8" %><%
	// 显示登录失败的消息（校验验证码时在 request 里，AuthenticationCommand 放在 Session 里，只显示一次）
	String msg = (String) request.getAttribute("msg");
	if (msg == null) msg = (String) session.getAttribute("msg");
	session.removeAttribute("msg");
	boolean withCode = request.getAttribute("withCode") != null;
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
<h1>管理平台登录</h1>
<% if (msg != null) { %><p class="msg"><%= msg %></p><% } %>
<form method="post" action="<%= withCode ? "ecAdminAuthenticateWithVerifyCode" : "ecAdminAuthenticate" %>">
<p>用户名：<input type="text" name="principalId"></p>
<p>密码：<input type="password" name="credential"></p>
<% if (withCode) { %>
<p>验证码：<input type="text" name="verifyCode"> <img src="ecAdminValidateCode" alt="验证码"></p>
<% } %>
<p><input type="submit" value="登录"></p>
</form>
<p><a href="<%= withCode ? "ecAdminLoginPage" : "ecAdminLoginWithCodePage" %>"><%= withCode ? "不用验证码登录" : "使用验证码登录" %></a></p>
</body>
</html>
