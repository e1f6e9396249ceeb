<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,java.util.Map" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 把签好名的支付请求（parameters）自动提交到支付平台地址（actionURL）
	Map parameters = (Map) request.getAttribute("parameters");
	String actionURL = (String) request.getAttribute("actionURL");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>正在转到支付平台</title></head>
<body>
<form method="post" action="<%= h(actionURL) %>" name="gatewayForm">
<% for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) { Map.Entry e = (Map.Entry) it.next(); %>
<input type="hidden" name="<%= h(e.getKey()) %>" value="<%= h(e.getValue()) %>">
<% } %>
<p>正在转到支付平台……如果没有自动转到，请点 <input type="submit" value="去支付"></p>
</form>
<script>document.forms["gatewayForm"].submit();</script>
</body>
</html>
