<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// items：每行 {编号, 名称, 直接下级数, 是否末级部门 "T"/"F"}
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String deptName = (String) request.getAttribute("deptName");
	List items = (List) request.getAttribute("items");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>部门统计</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>部门统计：<%= text(deptName) %></h1>
<table border="1">
<tr><th>编号</th><th>部门</th><th>下级数</th><th>末级部门</th></tr>
<% for (int i = 0; items != null && i < items.size(); i++) { String[] row = (String[]) items.get(i); %>
<tr><td><a href="ecAdminUMShowUserDetails?userId=<%= text(row[0]) %>"><%= text(row[0]) %></a></td>
<td><% if ("T".equals(row[3])) { %><%= text(row[1]) %><% } else { %><a href="ecAdminDUMDeptStatics?deptId=<%= text(row[0]) %>"><%= text(row[1]) %></a><% } %></td>
<td><a href="ecAdminDUMShowUsersOfDept?deptId=<%= text(row[0]) %>"><%= text(row[2]) %></a></td><td><%= "T".equals(row[3]) ? "是" : "否" %></td></tr>
<% } %>
</table>
<p><a href="ecAdminDeptManagement">返回部门管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
