<%@ page contentType="text/html; charset=UTF-8" %><%
	// 同一帐号的登录已满（AuthenticationCommand 放入 loginSID 等）：可选择注销其中一个后继续登录
	long[] loginSID = (long[]) session.getAttribute("loginSID");
	String msg = (String) session.getAttribute("msg");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录已满</title></head>
<body>
<h1>登录已满</h1>
<% if (msg != null) { %><p class="msg"><%= msg %></p><% } %>
<% if (loginSID != null && loginSID.length > 0) { %>
<p>该帐号的以下登录仍然有效，注销其中一个后可以继续登录：</p>
<ul>
<% for (int i = 0; i < loginSID.length; i++) { %>
<li>登录 <%= i + 1 %> <a href="ecAdminLogOutSession?index=<%= i %>">注销</a></li>
<% } %>
</ul>
<form method="post" action="ecAdminAuthenticate"><input type="submit" value="继续登录"></form>
<% } %>
<p><a href="ecAdminLoginPage">返回登录页</a></p>
</body>
</html>
