<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	// 添加、保存或删除应用之后：回到该应用（删除时为其上级）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String appId = (String) request.getAttribute("appId");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作完成</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<p class="msg">操作完成。</p>
<ul>
<li><a href="ecAdminAMShowAppDetails?appId=<%= appId %><%= myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8") %>">查看应用</a></li>
<li><a href="ecAdminAppManagement">返回应用管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
