<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.Transactions" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Transactions t = (Transactions) request.getAttribute("item");
	// 找不到记录时命令给回的对象只有主键，其他字段为 null（找到时空字段为 ""）
	boolean ok = t != null && t.getType() != null;
	String result = ok ? t.getResult() : null;
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>交易详情</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>交易详情</h1>
<% if (!ok) { %>
<p class="msg">交易不存在：<%= h(request.getParameter("itemId")) %></p>
<% } else { %>
<form method="post" action="ecTransactionsUpdate" name="transForm">
<input type="hidden" name="transId" value="<%= text(t.getTransId()) %>">
<p>交易ID：<%= text(t.getTransId()) %></p>
<p>交易类型：<input type="text" name="type" value="<%= text(t.getType()) %>"> 支付方式：<input type="text" name="methods" value="<%= text(t.getMethods()) %>"></p>
<p>金额：<input type="text" name="amount" value="<%= text(t.getAmount()) %>"> 货币：<input type="text" name="currency" value="<%= text(t.getCurrency()) %>"></p>
<p>订单ID：<input type="text" name="orderId" value="<%= text(t.getOrderId()) %>"> 用户ID：<input type="text" name="userId" value="<%= text(t.getUserId()) %>"> 数据ID：<input type="text" name="dataId" value="<%= text(t.getDataId()) %>"></p>
<p>交易时间：<input type="text" name="transTime" value="<%= text(t.getTransTime()) %>"></p>
<p>交易状态：<select name="result"><option value="1"<%= "1".equals(result) ? " selected" : "" %>>成功</option><option value="0"<%= "1".equals(result) ? "" : " selected" %>>失败</option></select></p>
<p>交易描述：<input type="text" name="description" size="60" value="<%= text(t.getDescription()) %>"></p>
<p><input type="submit" value="保存"></p>
</form>
<p><a href="ecTransactionsDel?itemId=<%= text(t.getTransId()) %>">删除</a></p>
<% } %>
<p><a href="ecTransactionsList">返回交易记录</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
