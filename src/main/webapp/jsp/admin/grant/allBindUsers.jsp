<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.BindUser,com.ecommerce.data.SessionUser,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator items = paging.getData();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>全部绑定</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>全部绑定</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>用户</th><th>可切换者</th></tr>
<% while (items != null && items.hasNext()) { BindUser b = (BindUser) items.next(); %>
<tr><td><%= text(b.getBuId()) %></td><td><a href="ecAdminBUShowBindUsers?userId=<%= text(b.getUserId()) %>"><%= text(b.getUserId()) %></a></td><td><%= text(b.getBindId()) %></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecAdminBUGetAll?reqPage=<%= p %>"><%= p %></a><% } %></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
