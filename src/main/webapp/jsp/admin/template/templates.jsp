<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.Template,com.ecommerce.permission.NetAdminPermission,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 页面模板列表（分页）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator templates = paging.getData();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>页面模板管理</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>页面模板管理</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>名称</th><th>登录后页面</th><th>页头</th><th>页脚</th><th>说明</th><th>操作</th></tr>
<% while (templates != null && templates.hasNext()) { Template t = (Template) templates.next(); %>
<tr><td><a href="ecAdminTMShowTemplateDetails?itemId=<%= text(t.getTempId()) %>"><%= text(t.getTempId()) %></a></td><td><%= text(t.getTempName()) %></td>
<td><%= text(t.getTempUrl()) %></td><td><%= text(t.getTopper()) %></td><td><%= text(t.getFooter()) %></td>
<td><%= text(t.getDescription()) %></td><td><% if (NetAdminPermission.hasPermissionToDeleteTemplate(user, t.getTempId())) { %><a href="ecAdminTMDeleteTemplate?itemId=<%= text(t.getTempId()) %>">删除</a><% } %></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecAdminTemplateManagement?reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<li><a href="ecAdminTMToNewTemplatePage">添加模板</a></li>
<li><a href="ecAdminRoleManagement">角色管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
