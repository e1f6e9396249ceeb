<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.User" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 用户与其外部邮件地址：未开通时可开通（地址默认为登录名），已开通时可删除
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	User u = (User) request.getAttribute("userInfo");
	boolean exists = "T".equals(request.getAttribute("neuExists"));
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>外部邮件地址</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>外部邮件地址：<%= text(u.getUserName()) %></h1>
<p>用户编号：<%= h(u.getUserId()) %>　登录名：<%= text(u.getLoginName()) %></p>
<% if (exists) { %>
<p class="msg">已开通外部邮件地址。</p>
<form method="post" action="ecNEUDelete" name="deleteForm">
<input type="hidden" name="userId" value="<%= h(u.getUserId()) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p><input type="submit" value="删除外部邮件地址"></p>
</form>
<% } else { %>
<p class="msg">未开通外部邮件地址。</p>
<form method="post" action="ecNEUAdd" name="addForm">
<input type="hidden" name="userId" value="<%= h(u.getUserId()) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<p>邮件地址：<input type="text" name="nbtAddress" value="<%= text(u.getLoginName()) %>"></p>
<p><input type="submit" value="开通"></p>
</form>
<% } %>
<p><a href="ecNEUMgt">返回外部邮件地址</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
