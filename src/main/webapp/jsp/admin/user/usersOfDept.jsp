<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator users = paging.getData();
	String deptId = (String) request.getAttribute("deptId");
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>部门用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>部门用户</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<table border="1">
<tr><th>编号</th><th>名称</th><th>登录名</th><th>部门</th><th>状态</th><th>操作</th></tr>
<% while (users != null && users.hasNext()) { User u = (User) users.next(); %>
<tr><td><a href="ecAdminUMShowUserDetails?userId=<%= text(u.getUserId()) %>"><%= text(u.getUserId()) %></a></td><td><%= text(u.getUserName()) %></td><td><%= text(u.getLoginName()) %></td><td><%= u.isDept() ? "是" : "否" %></td><td><%= u.isActive() ? "启用" : "停用" %></td>
<td><% if (u.isDept()) { %><a href="ecAdminDUMShowUsersOfDept?deptId=<%= text(u.getUserId()) %>">下级</a> <% } %><a href="ecAdminDUMDeleteUser?userId=<%= text(u.getUserId()) %>">删除</a></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecAdminDUMShowUsersOfDept?deptId=<%= deptId %>&reqPage=<%= p %>"><%= p %></a><% } %></p>
<ul>
<li><a href="ecAdminUMToNewUserPage?parentId=<%= deptId %>">添加用户</a></li>
<li><a href="ecAdminUMShowUserDetails?userId=<%= deptId %>">部门信息</a></li>
<li><a href="ecAdminDeptUserManagement">返回部门用户管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
