<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.Template,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Template t = (Template) request.getAttribute("item");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页面模板</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>页面模板</h1>
<form method="post" action="ecAdminTMUpdateTemplate" name="templateForm">
<input type="hidden" name="tempId" value="<%= h(t.getTempId()) %>">
<p>编号：<%= text(t.getTempId()) %></p>
<p>名称：<input type="text" name="tempName" value="<%= text(t.getTempName()) %>"></p>
<p>登录后页面：<input type="text" name="tempUrl" value="<%= h(t.getTempUrl()) %>"></p>
<p>页头：<input type="text" name="topper" value="<%= text(t.getTopper()) %>"></p>
<p>页脚：<input type="text" name="footer" value="<%= text(t.getFooter()) %>"></p>
<p>说明：<input type="text" name="description" value="<%= text(t.getDescription()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<ul>
<% if (NetAdminPermission.hasPermissionToDeleteTemplate(user, t.getTempId())) { %><li><a href="ecAdminTMDeleteTemplate?itemId=<%= text(t.getTempId()) %>">删除模板</a></li><% } %>
<li><a href="ecAdminTemplateManagement">返回页面模板管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
