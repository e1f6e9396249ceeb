<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.Transactions,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator items = paging.getData();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>交易记录</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>交易记录</h1>
<p>共 <%= paging.getTotalItemsCount() %> 笔，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>交易ID</th><th>交易类型</th><th>支付方式</th><th>金额</th><th>货币</th><th>订单ID</th><th>用户ID</th><th>交易时间</th><th>交易状态</th><th>操作</th></tr>
<% while (items != null && items.hasNext()) { Transactions t = (Transactions) items.next(); %>
<tr><td><a href="ecTransactionsDetail?itemId=<%= text(t.getTransId()) %>"><%= text(t.getTransId()) %></a></td><td><%= text(t.getType()) %></td><td><%= text(t.getMethods()) %></td>
<td><%= text(t.getAmount()) %></td><td><%= text(t.getCurrency()) %></td><td><%= text(t.getOrderId()) %></td><td><%= text(t.getUserId()) %></td><td><%= text(t.getTransTime()) %></td>
<td><%= String.valueOf(Transactions.RESULT_SUCCESS).equals(t.getResult()) ? "成功" : String.valueOf(Transactions.RESULT_FAILURE).equals(t.getResult()) ? "失败" : text(t.getResult()) %></td>
<td><a href="ecTransactionsDel?itemId=<%= text(t.getTransId()) %>">删除</a></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecTransactionsList?reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<li><a href="ecTransactionsNewPage">添加交易</a></li>
<li><a href="ecNetPayPage">在线支付</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
