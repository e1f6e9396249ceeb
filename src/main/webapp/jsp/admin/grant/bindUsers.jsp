<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.BindUser,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.helper.UserHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 绑定用户：列出的用户可以切换成本用户；去掉勾选即解除，添加时连同已有绑定一起提交
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	User u = (User) request.getAttribute("userInfo");
	List items = (List) request.getAttribute("items");
	String id = u.getUserId();
	String[] bindIds = new String[items == null ? 0 : items.size()];
	String[] names = new String[bindIds.length];
	try {
		for (int i = 0; i < bindIds.length; i++) {
			bindIds[i] = ((BindUser) items.get(i)).getBindId();
			names[i] = new UserHelper().get(bindIds[i]).getUserName();
		}
	} catch (Exception e) {
		throw new ServletException(e);
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>绑定用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>可以切换成 <%= text(u.getUserName()) %> 的用户</h1>
<form method="post" action="ecAdminBUBindUsers" name="bindForm">
<input type="hidden" name="userId" value="<%= text(id) %>">
<input type="hidden" name="changeFlag" value="1">
<ul>
<% for (int i = 0; i < bindIds.length; i++) { %>
<li><label><input type="checkbox" name="bindId" value="<%= bindIds[i] %>" checked><%= bindIds[i] %> <%= text(names[i]) %></label></li>
<% } %>
</ul>
<p><input type="submit" value="保存"></p>
</form>
<form method="post" action="ecAdminBUBindUsers" name="addBindForm">
<input type="hidden" name="userId" value="<%= text(id) %>">
<input type="hidden" name="changeFlag" value="1">
<% for (int i = 0; i < bindIds.length; i++) { %><input type="hidden" name="bindId" value="<%= bindIds[i] %>">
<% } %>
<p>添加用户编号：<input type="text" name="bindId" required> <input type="submit" value="添加"> <a href="ecAdminBUShowUserTree" target="_blank">查找用户</a></p>
</form>
<ul>
<li><a href="ecAdminUMShowUserDetails?userId=<%= text(id) %>">返回用户信息</a></li>
<li><a href="ecAdminBUGetAll">全部绑定</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
