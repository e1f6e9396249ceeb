<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.NbtWorkType" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 职业工种：修改代码与名称
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	NbtWorkType t = (NbtWorkType) request.getAttribute("item");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>职业工种</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>职业工种：<%= text(t.getZyName()) %></h1>
<p>编号：<%= text(t.getZyId()) %>　修改时间：<%= h(t.getLastModifiedDate()) %></p>
<form method="post" action="ecNWTUpdate" name="workTypeForm">
<input type="hidden" name="zyId" value="<%= text(t.getZyId()) %>">
<p>代码：<input type="text" name="zyCode" value="<%= text(t.getZyCode()) %>"></p>
<p>名称：<input type="text" name="zyName" value="<%= text(t.getZyName()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<ul>
<li><a href="ecNWTDelete?itemId=<%= text(t.getZyId()) %>">删除本工种</a></li>
<li><a href="ecNWTMgt">返回职业工种</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
