<%@ page contentType="text/html; charset=UTF-8" import="java.util.List" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 目录列表：NullCommand.browse 放入的 lstPath（链接）与 lstName（名称）一一对应
	List lstPath = (List) request.getAttribute("lstPath");
	List lstName = (List) request.getAttribute("lstName");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>目录</title></head>
<body>
<h1>目录</h1>
<ul>
<% for (int i = 0; lstPath != null && i < lstPath.size(); i++) { %>
<li><a href="<%= h((String) lstPath.get(i)) %>"><%= h((String) lstName.get(i)) %></a></li>
<% } %>
</ul>
</body>
</html>
