<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.DataType,com.ecommerce.permission.Permission,com.ecommerce.permission.PermissionManager" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 内部数据传输：当前用户可用的数据类型；写新数据、各信箱与查询按数据类型和传输方式打开。
	// 经 helper 读出的文字已由数据层转义，原样输出
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List types = (List) request.getAttribute("items");
	String[] logicNames = {"", "上报（发给上级）", "下发（发给下级）", "任意（按组织结构）", "选择（在可见范围内）"};
	boolean admin = PermissionManager.hasPermissionToApp(user, Permission.get("APP_ADMIN_SYSTEM"));
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>内部数据传输</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>内部数据传输</h1>
<% if (types.size() == 0) { %><p>没有可用的数据类型<%= admin ? "，请先添加数据类型" : "，请与系统管理员联系" %>。</p><% } else { %>
<table border="1">
<tr><th>数据类型</th><th>接收方</th><th>说明</th><th>外部人员给我发送的地址</th></tr>
<% for (int i = 0; i < types.size(); i++) { DataType t = (DataType) types.get(i); %>
<tr><td><%= text(t.getDtName()) %></td><td><%= t.isToDept() ? "部门" : "用户" %></td><td><%= text(t.getDescription()) %></td>
<td><% if (!t.isToDept()) { %><a href="ecDTEExternalTransferPage?toUser=<%= text(user.getUserId()) %>&dataType=<%= text(t.getDtId()) %>&logicType=1">外部发送页</a><% } %></td></tr>
<% } %>
</table>
<form method="get" action="ecDTEDataTransferPage" name="boxForm">
<p>数据类型：<select name="dataType"><% for (int i = 0; i < types.size(); i++) { DataType t = (DataType) types.get(i); %><option value="<%= text(t.getDtId()) %>"><%= text(t.getDtName()) %></option><% } %></select>
传输方式：<select name="logicType"><% for (int i = 1; i < logicNames.length; i++) { %><option value="<%= i %>"><%= logicNames[i] %></option><% } %></select></p>
<p><input type="submit" value="写新数据">
<input type="submit" value="收件箱" formaction="ecDTEGetDataNeedManagementOfType">
<input type="submit" value="已发送" formaction="ecDTEGetTransferedDataListOfType">
<input type="submit" value="归档" formaction="ecDTEGetDataArchiveOfType">
<input type="submit" value="收件查询" formaction="ecDTEReceiverSearchPage">
<input type="submit" value="发件查询" formaction="ecDTESenderSearchPage">
<input type="submit" value="本方式的全部已发送" formaction="ecDTEGetTransferedDataList"></p>
</form>
<% } %>
<ul>
<li><a href="ecDTEGetDataNew">新数据</a></li>
<% if (admin) { %><li><a href="ecDTEDataTypeManagement">数据类型管理</a></li>
<li><a href="ecDTEMovePage">迁移用户的数据</a></li><% } %>
<li><a href="ecAdminHome">首页</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
