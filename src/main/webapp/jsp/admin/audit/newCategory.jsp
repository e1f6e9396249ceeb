<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String parentId = (String) request.getAttribute("parentId");
	String categoryPath = (String) request.getAttribute("categoryPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加事件分类</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加事件分类</h1>
<p>上级：<%= text(categoryPath) %></p>
<% if (!NetAdminPermission.hasPermissionToCreateNewEventCategory(user, parentId)) { %>
<p class="msg">上级分类下已有访问页面，不能添加下级分类。</p>
<% } else { %>
<form method="post" action="ecAdminECMAddCategory" name="newCategoryForm">
<input type="hidden" name="parentId" value="<%= h(parentId) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>名称：<input type="text" name="categoryName"></p>
<p>说明：<input type="text" name="description"></p>
<p><input type="submit" value="添加"></p>
</form>
<% } %>
<p><a href="ecAdminECMShowCategoryDetails?categoryId=<%= h(parentId) %>">返回上级</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
