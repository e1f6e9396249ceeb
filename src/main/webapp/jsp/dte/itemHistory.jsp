<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.helper.UserHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 一条数据的附件下载记录：每个下载人的次数与最后时间（items：OWNER、次数、最后时间）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List items = (List) request.getAttribute("items");
	String itemId = request.getParameter("itemId");
	UserHelper userHelper = new UserHelper();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下载记录</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>下载记录</h1>
<table border="1">
<tr><th>下载人</th><th>次数</th><th>最后下载时间</th></tr>
<% for (int i = 0; items != null && i < items.size(); i++) { String[] row = (String[]) items.get(i); User u = userHelper.get(row[0]); %>
<tr><td><a href="ecDTEOwnerHistoryList?tdId=<%= h(itemId) %>&ownerId=<%= text(row[0]) %>"><%= u == null ? row[0] : u.getUserName() %></a></td><td><%= text(row[1]) %></td><td><%= text(row[2]) %></td></tr>
<% } %>
</table>
<ul>
<li><a href="ecDTESenderShowDetails?itemId=<%= h(itemId) %>">返回数据</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
