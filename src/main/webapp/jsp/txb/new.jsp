<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 在分组下添加：下级分组、外部联系人、按登录名或用户编号添加内部联系人；根（0）下只添加分组
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String parentId = (String) request.getAttribute("parentId");
	String itemPath = (String) request.getAttribute("itemPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
	String common = "<input type=\"hidden\" name=\"owner\" value=\"" + h(user.getUserId()) + "\">\n"
			+ "<input type=\"hidden\" name=\"parentId\" value=\"" + h(parentId) + "\">\n";
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加到通讯簿</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加到通讯簿</h1>
<p>上级：<%= text(itemPath) %></p>
<h2>分组</h2>
<form method="post" action="ecTxbAddGroup" name="groupForm">
<%= common %><input type="hidden" name="isGroup" value="1">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>名称：<input type="text" name="name"> 排序：<input type="text" name="sortBy"></p>
<p><input type="submit" value="添加分组"></p>
</form>
<% if (!"0".equals(parentId)) { %>
<h2>外部联系人</h2>
<form method="post" action="ecTxbAddExternal" name="externalForm">
<%= common %><input type="hidden" name="isGroup" value="0"><input type="hidden" name="txbType" value="2">
<p>姓名：<input type="text" name="name"> 邮件：<input type="text" name="email"> 排序：<input type="text" name="sortBy"></p>
<p><input type="submit" value="添加外部联系人"></p>
</form>
<h2>内部联系人</h2>
<form method="post" action="ecTxbAddSelfDefine" name="selfDefineForm">
<%= common %><input type="hidden" name="isGroup" value="0"><input type="hidden" name="txbType" value="1">
<p>登录名：<input type="text" name="loginName"> <input type="submit" value="添加"></p>
</form>
<form method="post" action="ecTxbAddInternal" name="internalForm">
<%= common %><input type="hidden" name="isGroup" value="0"><input type="hidden" name="txbType" value="1">
<p>用户编号：<input type="text" name="itemId"> <input type="submit" value="添加"></p>
</form>
<% } %>
<p><a href="ecTxbShowDetails?itemId=<%= h(parentId) %>">返回上级</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
