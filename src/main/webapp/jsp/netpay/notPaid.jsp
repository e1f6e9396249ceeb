<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 支付平台的应答没有通过验证或扣款不成功：这笔支付没有得到确认
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String msg = (String) request.getAttribute("msg");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>支付未确认</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>支付未确认</h1>
<p class="msg">订单 <%= h(request.getParameter("r6_Order")) %> 的支付没有得到支付平台的确认，未记为已支付。</p>
<% if (msg != null && msg.length() > 0) { %><p><%= h(msg) %></p><% } %>
<ul>
<li><a href="ecNetPayPage">在线支付</a></li>
<li><a href="ecTransactionsList">交易记录</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
