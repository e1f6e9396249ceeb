<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.DataType,com.ecommerce.data.Application,com.ecommerce.helper.ApplicationHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%!
	private static String checked(boolean b) {
		return b ? " checked" : "";
	}
%><%
	// 数据类型：没有 item 时为新建，否则为修改。经 helper 读出的文字已由数据层转义，原样输出
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	DataType t = (DataType) request.getAttribute("item");
	boolean isNew = t == null;
	if (isNew)
		t = new DataType();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据类型</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1><%= isNew ? "添加数据类型" : "数据类型：" + text(t.getDtName()) %></h1>
<% if (!isNew) { %><p>编号：<%= text(t.getDtId()) %>　修改时间：<%= text(t.getLastModifiedDate()) %></p><% } %>
<form method="post" action="<%= isNew ? "ecDTEDataTypeAdd" : "ecDTEDataTypeUpdate" %>" name="typeForm">
<% if (!isNew) { %><input type="hidden" name="dtId" value="<%= text(t.getDtId()) %>"><% } %>
<p>名称：<input type="text" name="dtName" value="<%= text(t.getDtName()) %>"></p>
<p><input type="checkbox" name="toDept" value="1"<%= checked(t.isToDept()) %>>发往部门（接收方为部门，部门中有所属应用权限的用户可以接收）</p>
<p>所属应用：<select name="appId"><option value="">（无，所有用户可用）</option>
<% for (Iterator it = new ApplicationHelper().getAll().iterator(); it.hasNext();) { Application app = (Application) it.next(); %>
<option value="<%= text(app.getAppId()) %>"<%= app.getAppId().equals(t.getAppId()) ? " selected" : "" %>><%= text(app.getAppName()) %></option>
<% } %></select></p>
<p><input type="checkbox" name="decodeEnabled" value="1"<%= checked(t.isDecodeEnabled()) %>>需要解码　解码方式：<input type="text" name="decodeMethod" value="<%= text(t.getDecodeMethod()) %>">
<input type="checkbox" name="decodeImmediately" value="1"<%= checked(t.isDecodeImmediately()) %>>立即解码</p>
<p>说明：<textarea name="description" rows="3" cols="40"><%= text(t.getDescription()) %></textarea></p>
<p><input type="submit" value="保存"></p>
</form>
<ul>
<% if (!isNew) { %><li><a href="ecDTEDataTypeDelete?itemId=<%= text(t.getDtId()) %>">删除本类型</a></li><% } %>
<li><a href="ecDTEDataTypeManagement">返回数据类型</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
