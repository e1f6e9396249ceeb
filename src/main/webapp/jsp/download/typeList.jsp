<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.DownloadType,com.ecommerce.permission.NetAdminPermission,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 本部门的下载类型
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator types = paging.getData();
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下载类型</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>下载类型</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>名称</th><th>修改时间</th><th>操作</th></tr>
<% while (types != null && types.hasNext()) { DownloadType t = (DownloadType) types.next(); %>
<tr><td><%= text(t.getTypeId()) %></td><td><a href="ecDTMShowDetails?itemId=<%= text(t.getTypeId()) %>"><%= text(t.getTypeName()) %></a></td><td><%= h(t.getLastModifiedDate()) %></td>
<td><a href="ecFDMGetAll?typeId=<%= text(t.getTypeId()) %>">文件</a><% if (NetAdminPermission.hasPermissionToDeleteDownloadType(user, t.getTypeId())) { %> <a href="ecDTMDelete?itemId=<%= text(t.getTypeId()) %>">删除</a><% } %></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecDTMGetAll?reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<li><a href="ecDTMNewPage">添加下载类型</a></li>
<li><a href="ecDownloadHelp">下载中心说明</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
