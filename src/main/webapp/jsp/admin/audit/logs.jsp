<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 查询结果在 Session 的 NetAdminLogSearchPaging 中，每行为：日志编号、登录名、用户名、IP地址、事件名称、时间
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) session.getAttribute("NetAdminLogSearchPaging");
	Iterator logs = paging.getData();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>审计日志</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>审计日志</h1>
<p>共 <%= paging.getTotalItemsCount() %> 条，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>登录名</th><th>用户名</th><th>IP地址</th><th>事件</th><th>时间</th></tr>
<% while (logs != null && logs.hasNext()) { String[] row = (String[]) logs.next(); %>
<tr><td><%= h(row[0]) %></td><td><%= text(row[1]) %></td><td><%= text(row[2]) %></td><td><%= text(row[3]) %></td><td><%= text(row[4]) %></td><td><%= h(row[5]) %></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecAdminALMShowLogsOfCertainPage?reqPage=<%= p %>"><%= p %></a><% } %></p>
<p><a href="ecAdminALMSearchLogsPage">重新查询</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
