<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 在线支付：p_ 字段交给 ecNetPayRequestPay 签名后转到支付平台；扩展信息带上付款的用户
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>在线支付</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>在线支付</h1>
<form method="post" action="ecNetPayRequestPay" name="payForm">
<input type="hidden" name="p_type" value="yeepay">
<input type="hidden" name="p_exts" value="userId:<%= text(user.getUserId()) %>">
<p>订单号：<input type="text" name="p_orderID" value="<%= text(user.getUserId()) %>-<%= System.currentTimeMillis() %>"></p>
<p>金额：<input type="text" name="p_chargedAmt"> 币种：<input type="text" name="p_currency" value="CNY"></p>
<p>商品名称：<input type="text" name="p_productName"></p>
<p>商品种类：<input type="text" name="p_cat"></p>
<p>商品描述：<input type="text" name="p_proDesc"></p>
<p>支付通道（可不填）：<input type="text" name="p_bankID"></p>
<p><input type="submit" value="去支付"></p>
</form>
<p><a href="ecTransactionsList">交易记录</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
