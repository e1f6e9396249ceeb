<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 参数 msg 为 "T" 时消息在 Session 里（只显示一次）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String msg = (String) request.getAttribute("msg");
	if ("T".equals(msg)) {
		msg = (String) session.getAttribute("msg");
		session.removeAttribute("msg");
	}
	String userId = (String) request.getAttribute("userId");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>提示</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<p class="msg"><%= text(msg) %></p>
<p><a href="ecAdminUMShowUserDetails?userId=<%= userId %><%= myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8") %>">返回</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
