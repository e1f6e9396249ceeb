<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.Txb,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 分组内的联系人；分组为空或0时是当前用户的最近联系人
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator items = paging.getData();
	String groupId = (String) request.getAttribute("groupId");
	boolean recent = groupId == null || groupId.length() == 0 || "0".equals(groupId);
	if (recent) groupId = "0";
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= recent ? "最近联系人" : "组内联系人" %></title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1><%= recent ? "最近联系人" : "组内联系人" %></h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<% if (recent) { %><p>排序：<a href="ecTxbShowItemsOfRecent?sort=1">名称</a> <a href="ecTxbShowItemsOfRecent?sort=2">类型</a> <a href="ecTxbShowItemsOfRecent?sort=3">邮件</a> <a href="ecTxbShowItemsOfRecent">联系次数</a></p><% } %>
<form method="post" action="ecTxbDelete" name="deleteForm">
<input type="hidden" name="groupId" value="<%= h(groupId) %>">
<table border="1">
<tr><th></th><th>姓名</th><th>类型</th><th>用户编号</th><th>邮件</th></tr>
<% while (items != null && items.hasNext()) { Txb t = (Txb) items.next(); %>
<tr><td><input type="checkbox" name="itemId" value="<%= text(t.getTxbId()) %>"></td><td><a href="ecTxbShowDetails?itemId=<%= text(t.getTxbId()) %>"><%= text(t.getName()) %></a></td>
<td><%= t.isExternal() ? "外部" : "内部" %></td><td><%= h(t.getUserId()) %></td><td><%= text(t.getEmail()) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="删除选中的联系人"></p>
</form>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecTxbShowItemsOfGroup?itemId=<%= h(groupId) %>&reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<% if (!recent) { %><li><a href="ecTxbToNewPage?parentId=<%= h(groupId) %>">添加联系人</a></li><% } %>
<li><a href="ecTxbShowDetails?itemId=<%= h(groupId) %>"><%= recent ? "通讯簿" : "分组信息" %></a></li>
<li><a href="ecTxbMgt">返回通讯簿</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
