<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.DataType,com.ecommerce.data.Application,com.ecommerce.helper.ApplicationHelper,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 数据类型列表。经 helper 读出的文字已由数据层转义，原样输出
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator types = paging.getData();
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据类型</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>数据类型</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>名称</th><th>接收方</th><th>所属应用</th><th>说明</th><th>修改时间</th><th>操作</th></tr>
<% while (types != null && types.hasNext()) {
	DataType t = (DataType) types.next();
	Application app = t.getAppId() == null || t.getAppId().length() == 0 ? null : new ApplicationHelper().get(t.getAppId()); %>
<tr><td><%= text(t.getDtId()) %></td><td><a href="ecDTEDataTypeShowDetails?itemId=<%= text(t.getDtId()) %>"><%= text(t.getDtName()) %></a></td>
<td><%= t.isToDept() ? "部门" : "用户" %></td><td><%= app == null ? "" : app.getAppName() %></td><td><%= text(t.getDescription()) %></td><td><%= text(t.getLastModifiedDate()) %></td>
<td><a href="ecDTEDataTypeDelete?itemId=<%= text(t.getDtId()) %>">删除</a></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecDTEDataTypeManagement?reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<li><a href="ecDTEDataTypeNewPage">添加数据类型</a></li>
<li><a href="ecDTEHome">内部数据传输</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
