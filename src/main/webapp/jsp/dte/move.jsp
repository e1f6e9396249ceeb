<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	// 管理员：把一个用户发出和收到的全部数据移给另一个用户
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>迁移用户的数据</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>迁移用户的数据</h1>
<form method="post" action="ecDTEMove" name="moveForm">
<p>原用户编号：<input type="text" name="fromUser"></p>
<p>目标用户编号：<input type="text" name="toUser"></p>
<p>（用户编号见用户管理）</p>
<p><input type="submit" value="迁移"></p>
</form>
<ul>
<li><a href="ecAdminUserManagement">用户管理</a></li>
<li><a href="ecDTEHome">内部数据传输</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
