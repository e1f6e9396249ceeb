<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.NbtEmailUser,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 已开通外部邮件地址的用户
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator items = paging.getData();
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>外部邮件地址</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>外部邮件地址</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>用户编号</th><th>邮件地址</th></tr>
<% while (items != null && items.hasNext()) { NbtEmailUser e = (NbtEmailUser) items.next(); %>
<tr><td><%= text(e.getNeuId()) %></td><td><a href="ecNEUShowDetails?itemId=<%= text(e.getUserId()) %>"><%= text(e.getUserId()) %></a></td><td><%= text(e.getNbtAddress()) %></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecNEUMgt?reqPage=<%= p %>"><%= p %></a><% } %></p>
<form method="get" action="ecNEUShowDetails" name="userForm">
<p>用户编号：<input type="text" name="itemId"> <input type="submit" value="查看或开通"></p>
</form>
<ul>
<li><a href="ecNEUGetInvalidList">无效的邮件地址</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
