<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.Role,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	List items = (List) request.getAttribute("items");
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>切换角色</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>请选择角色</h1>
<ul>
<% for (int i = 0; items != null && i < items.size(); i++) { Role role = (Role) items.get(i); %>
<li><a href="ecCommonSwitchUserRole?roleId=<%= text(role.getRoleId()) %>"><%= text(role.getRoleName()) %></a></li>
<% } %>
</ul>
<p><a href="ecAdminHome">返回首页</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
