<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.NbtWorkType,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator items = paging.getData();
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>职业工种</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>职业工种</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>代码</th><th>名称</th><th>修改时间</th><th>操作</th></tr>
<% while (items != null && items.hasNext()) { NbtWorkType t = (NbtWorkType) items.next(); %>
<tr><td><%= text(t.getZyId()) %></td><td><%= text(t.getZyCode()) %></td><td><a href="ecNWTShowDetails?itemId=<%= text(t.getZyId()) %>"><%= text(t.getZyName()) %></a></td><td><%= h(t.getLastModifiedDate()) %></td>
<td><a href="ecNWTDelete?itemId=<%= text(t.getZyId()) %>">删除</a></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecNWTMgt?reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<li><a href="ecNWTNewPage">添加职业工种</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
