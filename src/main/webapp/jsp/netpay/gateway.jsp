<%@ page contentType="text/html; charset=UTF-8" import="java.util.Collections,java.util.List,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 本站的模拟支付平台（app.netpay.yeepay.authorization.url 的默认值）：只显示收到的支付请求，不收款。
	// 下面的表单按支付平台的应答格式把结果送回商户的回调地址（p8_Url），签名仍是请求的签名，回调不会确认支付。
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List names = Collections.list(request.getParameterNames());
	Collections.sort(names);
	String[][] reply = {
		{"p1_MerId", request.getParameter("p1_MerId")}, {"r0_Cmd", request.getParameter("p0_Cmd")}, {"r1_Code", "1"},
		{"r2_TrxId", "LOCAL" + System.currentTimeMillis()}, {"r3_Amt", request.getParameter("p3_Amt")}, {"r4_Cur", request.getParameter("p4_Cur")},
		{"r5_Pid", request.getParameter("p5_Pid")}, {"r6_Order", request.getParameter("p2_Order")}, {"r7_Uid", ""},
		{"r8_MP", request.getParameter("pa_MP")}, {"r9_BType", "1"}, {"hmac", request.getParameter("hmac")}};
	String callback = request.getParameter("p8_Url");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>模拟支付平台</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>模拟支付平台</h1>
<p>这是本站代替支付平台的页面，只显示收到的支付请求，不会收款。</p>
<table border="1">
<tr><th>参数</th><th>值</th></tr>
<% for (int i = 0; i < names.size(); i++) { String name = (String) names.get(i); %>
<tr><td><%= h(name) %></td><td><%= h(request.getParameter(name)) %></td></tr>
<% } %>
</table>
<% if (callback != null && callback.length() > 0) { %>
<form method="post" action="<%= h(callback) %>">
<% for (int i = 0; i < reply.length; i++) { %><input type="hidden" name="<%= reply[i][0] %>" value="<%= h(reply[i][1]) %>">
<% } %>
<p><input type="submit" value="返回商户"></p>
</form>
<% } %>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
