<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加交易</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加交易</h1>
<form method="post" action="ecTransactionsAdd" name="transForm">
<p>交易类型：<input type="text" name="type"> 支付方式：<input type="text" name="methods"></p>
<p>金额：<input type="text" name="amount"> 货币：<input type="text" name="currency" value="CNY"></p>
<p>订单ID：<input type="text" name="orderId"> 用户ID：<input type="text" name="userId" value="<%= text(user.getUserId()) %>"> 数据ID：<input type="text" name="dataId"></p>
<p>交易时间：<input type="text" name="transTime"></p>
<p>交易状态：<select name="result"><option value="1">成功</option><option value="0">失败</option></select></p>
<p>交易描述：<input type="text" name="description" size="60"></p>
<p><input type="submit" value="添加"></p>
</form>
<p><a href="ecTransactionsList">返回交易记录</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
