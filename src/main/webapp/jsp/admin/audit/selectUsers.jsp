<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.User" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 选择用户：列出上级的下级用户；查询条件与已选事件（events：原样的编号）随表单带回
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List users = (List) request.getAttribute("users");
	String[] events = (String[]) request.getAttribute("events");
	String[] filters = {"loginName", "userName", "ipAddress", "logDateFrom", "logDateTo"};
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>选择用户</h1>
<form method="post" action="ecAdminALMSelectUsers" name="selectForm">
<% for (int i = 0; i < filters.length; i++) { %><input type="hidden" name="<%= filters[i] %>" value="<%= h(request.getAttribute(filters[i])) %>">
<% } %><% for (int i = 0; events != null && i < events.length; i++) { %><input type="hidden" name="requestEvents" value="<%= h(events[i]) %>">
<% } %><table border="1">
<tr><th>选择</th><th>编号</th><th>名称</th><th>登录名</th></tr>
<% for (int i = 0; users != null && i < users.size(); i++) { User u = (User) users.get(i); %>
<tr><td><input type="checkbox" name="parentIds" value="<%= h(u.getUserId()) %>"></td><td><%= h(u.getUserId()) %></td><td><%= text(u.getUserName()) %></td><td><%= text(u.getLoginName()) %></td></tr>
<% } %>
</table>
<p><input type="submit" value="确定"> <input type="submit" formaction="ecAdminALMToSelectUsersPage" value="查看所选第一项的下级"></p>
</form>
<p><a href="ecAdminALMSearchLogsPage">返回审计日志查询</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
