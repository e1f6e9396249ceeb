<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.servlets.CentralServlet,com.ecommerce.servlets.CommandInfo" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 正在处理的请求：CentralServlet（应用属性 CS）的调试队列，需 init-param debug 为 true
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	CentralServlet cs = (CentralServlet) application.getAttribute(CentralServlet.APPLICATION_ATTRIBUTE_NAME);
	long size = cs == null ? -1L : cs.getQueueSize();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>请求队列</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>请求队列</h1>
<% if (size < 0) { %>
<p>请求调试未开启（CentralServlet 的 init-param debug）。</p>
<% } else { %>
<p>处理中的请求：<%= size %>个</p>
<table border="1">
<tr><th>ID</th><th>开始时间</th><th>历时</th><th>IP</th><th>请求地址</th></tr>
<% for (long i = 0; i < size; i++) { CommandInfo info = cs.getQueue(i); if (info == null) break; %>
<tr><td><%= info.getID() %></td><td><%= text(info.getStartTimeStr()) %></td><td><%= h(info.getProcessTimeStr()) %></td><td><%= h(info.getIP()) %></td><td><%= h(info.getURI()) %></td></tr>
<% } %>
</table>
<% } %>
<p><a href="ecAdminSystemConfigPage">返回系统配置</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
