<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.NbtEmailUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 邮件地址不是任何用户登录名的记录
	List items = (List) request.getAttribute("items");
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>无效的邮件地址</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>无效的邮件地址</h1>
<table border="1">
<tr><th>编号</th><th>用户编号</th><th>邮件地址</th></tr>
<% for (int i = 0; items != null && i < items.size(); i++) { NbtEmailUser e = (NbtEmailUser) items.get(i); %>
<tr><td><%= text(e.getNeuId()) %></td><td><a href="ecNEUShowDetails?itemId=<%= text(e.getUserId()) %>"><%= text(e.getUserId()) %></a></td><td><%= text(e.getNbtAddress()) %></td></tr>
<% } %>
</table>
<p><a href="ecNEUMgt">返回外部邮件地址</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
