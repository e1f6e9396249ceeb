<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String parentId = (String) request.getAttribute("parentId");
	String appPath = (String) request.getAttribute("appPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加应用</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加应用</h1>
<p>上级：<%= text(appPath) %></p>
<form method="post" action="ecAdminAMAddApp" name="newAppForm">
<input type="hidden" name="parentId" value="<%= h(parentId) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>名称：<input type="text" name="appName"></p>
<p>关键字：<input type="text" name="appKey"></p>
<p>允许的IP（空为不限）：<input type="text" name="allowIP"></p>
<p>说明：<input type="text" name="description"></p>
<p><input type="submit" value="添加"></p>
</form>
<p><a href="ecAdminAMShowAppDetails?appId=<%= h(parentId) %>">返回上级</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
