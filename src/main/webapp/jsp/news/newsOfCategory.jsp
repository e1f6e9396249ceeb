<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.News,com.ecommerce.permission.InfoPermission,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) request.getAttribute("paging");
	List items = paging.getItems();
	String categoryId = h((String) request.getAttribute("categoryId"));
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>类别中的新闻</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>类别中的新闻</h1>
<p>共 <%= paging.getTotalItemsCount() %> 条，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<form method="post" action="ecIDPDeleteNews" name="deleteForm">
<input type="hidden" name="categoryId" value="<%= categoryId %>">
<table border="1">
<tr><th></th><th>编号</th><th>标题</th><th>作者</th><th>锁定</th><th>修改时间</th></tr>
<% for (int i = 0; items != null && i < items.size(); i++) { News n = (News) items.get(i); %>
<tr><td><input type="checkbox" name="itemId" value="<%= text(n.getNewsId()) %>"></td><td><%= text(n.getNewsId()) %></td>
<td><a href="ecIDPShowNewsDetails?newsId=<%= text(n.getNewsId()) %>"><%= text(n.getTitle()) %></a></td><td><%= text(n.getAuthor()) %></td>
<td><%= "1".equals(n.getIsLocked()) ? "是" : "否" %></td><td><%= h(n.getLastModifiedDate()) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="删除选中的新闻"></p>
</form>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecIDPShowNewsOfCategory?categoryId=<%= categoryId %>&reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<% if (InfoPermission.hasPermissionToAddNews(user, categoryId)) { %><li><a href="ecIDPAddNewsPage?categoryId=<%= categoryId %>">添加新闻</a></li><% } %>
<li><a href="ecIDPShowCategoryDetails?categoryId=<%= categoryId %>">类别信息</a></li>
<li><a href="ecIDPNewsSearchPage">新闻查询</a></li>
<li><a href="ecIDPNewsManagement">返回新闻管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
