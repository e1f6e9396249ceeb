<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	// 删除事件分类之后：命令把 categoryId 设为上级分类
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String categoryId = (String) request.getAttribute("categoryId");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作完成</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<p class="msg">事件分类已删除。</p>
<ul>
<li><a href="ecAdminECMShowCategoryDetails?categoryId=<%= categoryId %><%= myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8") %>">查看上级分类</a></li>
<li><a href="ecAdminEventCategoryManagement">返回事件分类管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
