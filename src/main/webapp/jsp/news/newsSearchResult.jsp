<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.News,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 查询结果由命令放在 Session 的 NewsSearchPaging 里，翻页不再重新查询条件
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) session.getAttribute("NewsSearchPaging");
	List items = paging.getItems();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新闻查询结果</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>新闻查询结果</h1>
<p>共 <%= paging.getTotalItemsCount() %> 条，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<form method="post" action="ecIDPDeleteNewsInSearch" name="deleteForm">
<table border="1">
<tr><th></th><th>编号</th><th>类别</th><th>标题</th><th>作者</th><th>锁定</th><th>修改时间</th></tr>
<% for (int i = 0; items != null && i < items.size(); i++) { News n = (News) items.get(i); %>
<tr><td><input type="checkbox" name="itemId" value="<%= text(n.getNewsId()) %>"></td><td><%= text(n.getNewsId()) %></td><td><%= text(n.getCateId()) %></td>
<td><a href="ecIDPShowNewsDetails?newsId=<%= text(n.getNewsId()) %>&inSearch=1"><%= text(n.getTitle()) %></a></td><td><%= text(n.getAuthor()) %></td>
<td><%= "1".equals(n.getIsLocked()) ? "是" : "否" %></td><td><%= h(n.getLastModifiedDate()) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="删除选中的新闻"></p>
</form>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecIDPNewsSearchShowPage?reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<li><a href="ecIDPNewsSearchPage">重新查询</a></li>
<li><a href="ecIDPNewsManagement">返回新闻管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
