<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	// 删除类别之后：命令把上级类别的编号放在请求属性 categoryId 里（参数 categoryId 仍是被删的类别）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String categoryId = (String) request.getAttribute("categoryId");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作完成</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<p class="msg">新闻类别已被删除。</p>
<ul>
<li><a href="ecIDPShowCategoryDetails?categoryId=<%= categoryId %><%= myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8") %>">查看上级类别</a></li>
<li><a href="ecIDPNewsCategoryManagement">返回新闻类别管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
