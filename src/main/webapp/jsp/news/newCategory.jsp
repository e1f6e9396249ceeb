<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.permission.InfoPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String parentId = (String) request.getAttribute("parentId");
	String categoryPath = (String) request.getAttribute("categoryPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加新闻类别</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加新闻类别</h1>
<p>上级：<%= text(categoryPath) %></p>
<% if (!InfoPermission.hasPermissionToCreateNewsCategory(user, parentId)) { %>
<p class="msg">上级类别中已有新闻，不能添加下级类别。</p>
<% } else { %>
<form method="post" action="ecIDPAddCategory" name="newCategoryForm">
<%-- 新类别的编号由命令生成后放在请求里，表单不带 categoryId --%>
<input type="hidden" name="parentId" value="<%= h(parentId) %>">
<input type="hidden" name="deptId" value="<%= h(user.getDeptId()) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>名称：<input type="text" name="categoryName"></p>
<p>说明：<input type="text" name="description"></p>
<p>位置：<input type="text" name="position" value="0"> 排序：<input type="text" name="sortBy"> 显示条数：<input type="text" name="validNumber" value="10"></p>
<p>链接：<input type="text" name="url"> 打开方式：<select name="urlTarget"><option value="0">本窗口</option><option value="1">新窗口</option></select></p>
<p>启用：<select name="isActive"><option value="1">是</option><option value="0">否</option></select>
滚动新闻：<select name="isRollNews"><option value="0">否</option><option value="1">是</option></select>
图片新闻：<select name="isPicNews"><option value="0">否</option><option value="1">是</option></select></p>
<p><input type="submit" value="添加"></p>
</form>
<% } %>
<p><a href="ecIDPShowCategoryDetails?categoryId=<%= h(parentId) %>">返回上级</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
