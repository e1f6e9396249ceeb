<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 用户关系树列表：名称、标题、说明三个数组一一对应
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String[] arrayDownName = (String[]) request.getAttribute("arrayDownName");
	String[] arrayTitle = (String[]) request.getAttribute("arrayTitle");
	String[] arrayDesc = (String[]) request.getAttribute("arrayDesc");
	String msg = (String) request.getAttribute("msg");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户关系树</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>用户关系树</h1>
<% if (msg != null && msg.length() > 0) { %><p class="msg"><%= msg %></p><% } %>
<form method="post" action="ecAdminUTDeleteUserTree" name="deleteUserTree">
<table border="1">
<tr><th>选择</th><th>名称</th><th>标题</th><th>说明</th></tr>
<% for (int i = 0; arrayDownName != null && i < arrayDownName.length; i++) { %>
<tr><td><input type="checkbox" name="downNames" value="<%= h(arrayDownName[i]) %>"></td>
<td><a href="ecAdminUTDownTree?downName=<%= URLEncoder.encode(arrayDownName[i], "UTF-8") %>&reload=true"><%= arrayDownName[i] %></a></td>
<td><%= arrayTitle == null ? "" : h(arrayTitle[i]) %></td><td><%= arrayDesc == null ? "" : h(arrayDesc[i]) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="删除所选"></p>
</form>
<h2>添加关系树</h2>
<form method="post" action="ecAdminUTAddUserTree" name="addUserTree">
<p>根节点编号：<input type="text" name="rootNodeId"></p>
<p>名称：<input type="text" name="downName"></p>
<p>标题：<input type="text" name="downNameTitle"></p>
<p>说明：<input type="text" name="description"></p>
<p><input type="submit" value="添加"></p>
</form>
<p><a href="ecAdminUTSelectorUser" target="_blank">查找编号</a> <a href="ecAdminUserManagement">返回用户管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
