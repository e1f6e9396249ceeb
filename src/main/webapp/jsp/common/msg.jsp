<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 通用消息页：命令放在 request 里的 msg、url、target，没有时取 Session 里的 msg、url（只显示一次）
	String msg = (String) request.getAttribute("msg");
	String url = (String) request.getAttribute("url");
	String target = (String) request.getAttribute("target");
	if (msg == null) {
		msg = (String) session.getAttribute("msg");
		session.removeAttribute("msg");
	}
	if (url == null) {
		url = (String) session.getAttribute("url");
		session.removeAttribute("url");
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>提示</title></head>
<body>
<p class="msg"><%= text(msg) %></p>
<% if (url != null && url.length() > 0) { %>
<p><a href="<%= url %>"<%= target == null ? "" : " target=\"" + target + "\"" %>>返回</a></p>
<% } %>
</body>
</html>
