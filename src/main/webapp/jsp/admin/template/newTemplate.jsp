<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加页面模板</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加页面模板</h1>
<form method="post" action="ecAdminTMAddTemplate" name="newTemplateForm">
<p>名称：<input type="text" name="tempName"></p>
<p>登录后页面（如 /command/ecAdminHome）：<input type="text" name="tempUrl"></p>
<p>页头（web 根下的路径，可空）：<input type="text" name="topper"></p>
<p>页脚（web 根下的路径，可空）：<input type="text" name="footer"></p>
<p>说明：<input type="text" name="description"></p>
<p><input type="submit" value="添加"></p>
</form>
<p><a href="ecAdminTemplateManagement">返回页面模板管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
