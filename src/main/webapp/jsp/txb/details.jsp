<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.Txb" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 通讯簿的一项：根（编号0）、分组或联系人。修改时整行写回，表单带回其余字段
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Txb t = (Txb) request.getAttribute("item");
	String itemPath = (String) request.getAttribute("itemPath");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
	String id = t.getTxbId();
	String oo = myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8");
	String hidden = "<input type=\"hidden\" name=\"txbId\" value=\"" + h(id) + "\">\n"
			+ "<input type=\"hidden\" name=\"owner\" value=\"" + h(t.getOwner()) + "\">\n"
			+ "<input type=\"hidden\" name=\"parentId\" value=\"" + h(t.getParentId()) + "\">\n"
			+ "<input type=\"hidden\" name=\"rootRef\" value=\"" + h(t.getRootRef()) + "\">\n"
			+ "<input type=\"hidden\" name=\"currentLevel\" value=\"" + h(t.getCurrentLevel()) + "\">\n"
			+ "<input type=\"hidden\" name=\"isLastLevel\" value=\"" + h(t.getIsLastLevel()) + "\">\n"
			+ "<input type=\"hidden\" name=\"isGroup\" value=\"" + h(t.getIsGroup()) + "\">\n"
			+ "<input type=\"hidden\" name=\"txbType\" value=\"" + h(t.getTxbType()) + "\">\n"
			+ "<input type=\"hidden\" name=\"userId\" value=\"" + h(t.getUserId()) + "\">\n"
			+ (myOldOpen == null ? "" : "<input type=\"hidden\" name=\"myOldOpen\" value=\"" + h(myOldOpen) + "\">\n");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>通讯簿</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1><%= t.isRoot() ? "通讯簿" : t.isGroup() ? "分组" : "联系人" %>：<%= text(t.getName()) %></h1>
<p>位置：<%= text(itemPath) %></p>
<% if (t.isRoot()) { %>
<ul>
<li><a href="ecTxbToNewPage?parentId=0<%= oo %>">添加分组</a></li>
<li><a href="ecTxbShowItemsOfRecent">最近联系人</a></li>
</ul>
<% } else if (t.isGroup()) { %>
<form method="post" action="ecTxbUpdateGroup" name="groupForm">
<%= hidden %><input type="hidden" name="email" value="<%= text(t.getEmail()) %>">
<p>名称：<input type="text" name="name" value="<%= text(t.getName()) %>"> 排序：<input type="text" name="sortBy" value="<%= text(t.getSortBy()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<form method="post" action="ecTxbMove" name="moveForm">
<input type="hidden" name="txbId" value="<%= h(id) %>">
<input type="hidden" name="moveType" value="group">
<p>移动到（分组编号，0为根）：<input type="text" name="moveTo"> <input type="submit" value="移动"></p>
</form>
<ul>
<li><a href="ecTxbShowItemsOfGroup?itemId=<%= h(id) %>">组内联系人</a></li>
<li><a href="ecTxbToNewPage?parentId=<%= h(id) %><%= oo %>">添加下级分组或联系人</a></li>
<% if (t.isLastLevel()) { %><li><a href="ecTxbDeleteGroup?txbId=<%= h(id) %><%= oo %>">删除分组</a></li><% } %>
</ul>
<% } else { %>
<p>类型：<%= t.isExternal() ? "外部联系人" : "内部联系人" %><%= t.isInternal() ? "（用户编号 " + h(t.getUserId()) + "）" : "" %>　邮件：<%= text(t.getEmail()) %></p>
<% if (t.isExternal()) { %>
<form method="post" action="ecTxbUpdateExternal" name="contactForm">
<%= hidden %>
<p>姓名：<input type="text" name="name" value="<%= text(t.getName()) %>"> 邮件：<input type="text" name="email" value="<%= text(t.getEmail()) %>"> 排序：<input type="text" name="sortBy" value="<%= text(t.getSortBy()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<% } %>
<form method="post" action="ecTxbMove" name="moveForm">
<input type="hidden" name="txbId" value="<%= h(id) %>">
<input type="hidden" name="moveType" value="item">
<p>移动到（分组编号）：<input type="text" name="moveTo"> <input type="submit" value="移动"></p>
</form>
<form method="post" action="ecTxbDelete" name="deleteForm">
<input type="hidden" name="groupId" value="<%= h(t.getParentId()) %>">
<input type="hidden" name="itemId" value="<%= h(id) %>">
<p><input type="submit" value="删除联系人"></p>
</form>
<ul>
<li><a href="ecTxbShowItemsOfGroup?itemId=<%= h(t.getParentId()) %>">所在分组的联系人</a></li>
</ul>
<% } %>
<p><a href="ecTxbMgt">通讯簿</a> <a href="ecTxbGroupMgt">通讯组管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
