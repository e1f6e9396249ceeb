<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	// 删除或重新加载用户之后：显示消息，回到用户（删除时为其上级）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String msg = (String) request.getAttribute("msg");
	String userId = (String) request.getAttribute("userId");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作完成</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<p class="msg"><%= msg == null ? "操作完成。" : msg %></p>
<ul>
<li><a href="ecAdminUMShowUserDetails?userId=<%= userId %><%= myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8") %>">查看用户</a></li>
<li><a href="ecAdminUserManagement?reload=true">返回用户管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
