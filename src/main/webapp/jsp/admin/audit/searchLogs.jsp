<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.helper.UserHelper,com.ecommerce.helper.UserVisibleDomainHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 审计日志查询条件；选择用户、选择事件之后带着已选的用户（users）与事件（events：编号与名称对）回到本页
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List users = (List) request.getAttribute("users");
	List events = (List) request.getAttribute("events");
	List rootIds;
	try {
		rootIds = new UserVisibleDomainHelper().getVisibleDomainIds(user.getUserId());
	} catch (Exception e) {
		throw new ServletException(e);
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>审计日志查询</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>审计日志查询</h1>
<form method="post" action="ecAdminALMSearchLogs" name="searchForm">
<p>登录名：<input type="text" name="loginName" value="<%= h(request.getAttribute("loginName")) %>"></p>
<p>用户名：<input type="text" name="userName" value="<%= h(request.getAttribute("userName")) %>"></p>
<p>IP地址：<input type="text" name="ipAddress" value="<%= h(request.getAttribute("ipAddress")) %>"></p>
<p>日期（yyyy-MM-dd）：<input type="text" name="logDateFrom" value="<%= h(request.getAttribute("logDateFrom")) %>"> 至 <input type="text" name="logDateTo" value="<%= h(request.getAttribute("logDateTo")) %>"></p>
<p>用户（含下级）：
<% for (int i = 0; users != null && i < users.size(); i++) { User u = (User) users.get(i); %><input type="hidden" name="userIds" value="<%= h(u.getUserId()) %>"><%= text(u.getUserName()) %> <% } %>
<% for (int i = 0; i < rootIds.size(); i++) { String rootId = (String) rootIds.get(i); %><button type="submit" formaction="ecAdminALMToSelectUsersPage" name="parentIds" value="<%= h(rootId) %>">选择用户（<%= new UserHelper().get(rootId).getUserName() %>）</button> <% } %></p>
<p>事件：
<% for (int i = 0; events != null && i < events.size(); i++) { String[] e = (String[]) events.get(i); %><input type="hidden" name="requestEvents" value="<%= h(e[0]) %>"><%= text(e[1]) %> <% } %>
<button type="submit" formaction="ecAdminALMToSelectEventsPage">选择事件</button></p>
<p><input type="submit" value="查询"> <a href="ecAdminALMSearchLogsPage">清除条件</a></p>
</form>
<ul>
<li><a href="ecAdminShowOnlineUsers">在线用户</a></li>
<li><a href="ecAdminALMShowPageSettings">访问页面管理</a></li>
<li><a href="ecAdminHome">返回首页</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
