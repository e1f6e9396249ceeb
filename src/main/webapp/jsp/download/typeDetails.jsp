<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.DownloadType,com.ecommerce.permission.NetAdminPermission" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 下载类型：修改名称；未被文件使用且有权限时可删除
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	DownloadType t = (DownloadType) request.getAttribute("item");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下载类型</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>下载类型：<%= text(t.getTypeName()) %></h1>
<p>编号：<%= text(t.getTypeId()) %>　修改时间：<%= h(t.getLastModifiedDate()) %></p>
<form method="post" action="ecDTMUpdate" name="typeForm">
<input type="hidden" name="typeId" value="<%= text(t.getTypeId()) %>">
<p>名称：<input type="text" name="typeName" value="<%= text(t.getTypeName()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<ul>
<li><a href="ecFDMGetAll?typeId=<%= text(t.getTypeId()) %>">本类型的文件</a></li>
<% if (NetAdminPermission.hasPermissionToDeleteDownloadType(user, t.getTypeId())) { %><li><a href="ecDTMDelete?itemId=<%= text(t.getTypeId()) %>">删除本类型</a></li><% } %>
<li><a href="ecDTMGetAll">返回下载类型</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
