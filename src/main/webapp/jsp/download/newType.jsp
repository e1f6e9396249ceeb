<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加下载类型</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加下载类型</h1>
<form method="post" action="ecDTMAdd" name="typeForm">
<p>名称：<input type="text" name="typeName"></p>
<p><input type="submit" value="添加"></p>
</form>
<p><a href="ecDTMGetAll">返回下载类型</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
