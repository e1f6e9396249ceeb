<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.NewsCategory,com.ecommerce.permission.InfoPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	NewsCategory c = (NewsCategory) request.getAttribute("item");
	String categoryPath = (String) request.getAttribute("categoryPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
	String id = c.getCateId();
	String oo = myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新闻类别</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>新闻类别</h1>
<p>位置：<%= text(categoryPath) %></p>
<p>编号：<%= h(id) %> 层级：<%= h(c.getCurrentLevel()) %> <%= c.isLastLevel() ? "末级" : "" %></p>
<% if (!c.isRoot()) { %>
<form method="post" action="ecIDPUpdateCategory" name="categoryForm">
<input type="hidden" name="categoryId" value="<%= h(id) %>">
<input type="hidden" name="parentId" value="<%= h(c.getParentId()) %>">
<input type="hidden" name="rootRef" value="<%= h(c.getRootRef()) %>">
<input type="hidden" name="currentLevel" value="<%= h(c.getCurrentLevel()) %>">
<input type="hidden" name="isLastLevel" value="<%= h(c.getIsLastLevel()) %>">
<input type="hidden" name="deptId" value="<%= h(c.getDeptId()) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>名称：<input type="text" name="categoryName" value="<%= text(c.getCateName()) %>"></p>
<p>说明：<input type="text" name="description" value="<%= text(c.getDescription()) %>"></p>
<p>位置：<input type="text" name="position" value="<%= h(c.getPosition()) %>"> 排序：<input type="text" name="sortBy" value="<%= text(c.getSortBy()) %>"> 显示条数：<input type="text" name="validNumber" value="<%= h(c.getValidNumber()) %>"></p>
<p>链接：<input type="text" name="url" value="<%= text(c.getUrl()) %>"> 打开方式：<select name="urlTarget"><option value="0">本窗口</option><option value="1"<%= "1".equals(c.getUrlTarget()) ? " selected" : "" %>>新窗口</option></select></p>
<p>启用：<select name="isActive"><option value="1">是</option><option value="0"<%= "0".equals(c.getIsActive()) ? " selected" : "" %>>否</option></select>
滚动新闻：<select name="isRollNews"><option value="0">否</option><option value="1"<%= "1".equals(c.getIsRollNews()) ? " selected" : "" %>>是</option></select>
图片新闻：<select name="isPicNews"><option value="0">否</option><option value="1"<%= "1".equals(c.getIsPicNews()) ? " selected" : "" %>>是</option></select></p>
<p><input type="submit" value="保存"></p>
</form>
<form method="post" action="ecIDPMoveCategory" name="moveForm">
<input type="hidden" name="categoryId" value="<%= h(id) %>">
<p>移动到（类别编号）：<input type="text" name="moveTo"> <input type="submit" value="移动"></p>
</form>
<% } %>
<ul>
<% if (InfoPermission.hasPermissionToCreateNewsCategory(user, id)) { %><li><a href="ecIDPToNewCategoryPage?parentId=<%= h(id) %><%= oo %>">添加下级类别</a></li><% } %>
<% if (InfoPermission.hasPermissionToDeleteNewsCategory(user, id)) { %><li><a href="ecIDPDeleteCategory?categoryId=<%= h(id) %><%= oo %>">删除类别</a></li><% } %>
<% if (c.isLastLevel() && !c.isRoot()) { %><li><a href="ecIDPShowNewsOfCategory?categoryId=<%= h(id) %>">类别中的新闻</a></li><% } %>
<li><a href="ecIDPNewsCategoryManagement">返回新闻类别管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
