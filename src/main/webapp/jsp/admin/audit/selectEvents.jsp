<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.EventCategory,com.ecommerce.data.RequestEvent" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 选择事件：isCategory 为 1 时列出下级分类（编号前加 c），否则列出末级分类中的事件；查询条件与已选用户随表单带回
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List events = (List) request.getAttribute("events");
	boolean isCategory = "1".equals(request.getAttribute("isCategory"));
	String[] userIds = (String[]) request.getAttribute("userIds");
	String[] filters = {"loginName", "userName", "ipAddress", "logDateFrom", "logDateTo"};
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择事件</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>选择事件</h1>
<form method="post" action="ecAdminALMSelectEvents" name="selectForm">
<% for (int i = 0; i < filters.length; i++) { %><input type="hidden" name="<%= filters[i] %>" value="<%= h(request.getAttribute(filters[i])) %>">
<% } %><% for (int i = 0; userIds != null && i < userIds.length; i++) { %><input type="hidden" name="userIds" value="<%= h(userIds[i]) %>">
<% } %><table border="1">
<tr><th>选择</th><th>编号</th><th>名称</th></tr>
<% for (int i = 0; events != null && i < events.size(); i++) {
	String id, name;
	if (isCategory) {
		EventCategory c = (EventCategory) events.get(i);
		id = "c" + c.getCategoryId();
		name = c.getCategoryName();
	} else {
		RequestEvent e = (RequestEvent) events.get(i);
		id = e.getEventId();
		name = e.getName() + " " + e.getRequestEvent();
	} %>
<tr><td><input type="checkbox" name="parentIds" value="<%= h(id) %>"></td><td><%= h(id) %></td><td><%= name %></td></tr>
<% } %>
</table>
<p><input type="submit" value="确定"><% if (isCategory) { %> <input type="submit" formaction="ecAdminALMToSelectEventsPage" value="查看所选第一项的下级"><% } %></p>
</form>
<p><a href="ecAdminALMSearchLogsPage">返回审计日志查询</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
