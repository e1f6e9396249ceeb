<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加职业工种</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加职业工种</h1>
<form method="post" action="ecNWTAdd" name="workTypeForm">
<p>代码：<input type="text" name="zyCode"></p>
<p>名称：<input type="text" name="zyName"></p>
<p><input type="submit" value="添加"></p>
</form>
<p><a href="ecNWTMgt">返回职业工种</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
