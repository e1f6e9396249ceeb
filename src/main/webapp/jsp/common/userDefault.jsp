<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.Default,com.ecommerce.data.Role,com.ecommerce.data.SessionUser,com.ecommerce.data.User" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 本人的默认设置（默认角色、语言、地区）：已有记录时修改，否则添加
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	User u = (User) request.getAttribute("userInfo");
	List userRoles = (List) request.getAttribute("userRoles");
	Default d = (Default) request.getAttribute("defInfo");
	boolean exists = d != null;
	if (d == null)
		d = new Default();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>默认设置</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>默认设置：<%= text(u.getUserName()) %></h1>
<form method="post" action="<%= exists ? "ecCommonUpdateUserDefault" : "ecCommonAddUserDefault" %>" name="defaultForm">
<input type="hidden" name="userId" value="<%= h(u.getUserId()) %>">
<% if (exists) { %><input type="hidden" name="defaultId" value="<%= text(d.getDefaultId()) %>"><% } %>
<p>默认角色：<select name="roleId">
<% for (int i = 0; userRoles != null && i < userRoles.size(); i++) { Role r = (Role) userRoles.get(i); %>
<option value="<%= text(r.getRoleId()) %>"<%= r.getRoleId().equals(d.getRoleId()) ? " selected" : "" %>><%= text(r.getRoleName()) %></option>
<% } %>
</select></p>
<p>语言：<input type="text" name="language" value="<%= text(d.getLanguage()) %>"></p>
<p>地区：<input type="text" name="locale" value="<%= text(d.getLocale()) %>"></p>
<p><input type="submit" value="<%= exists ? "保存" : "添加" %>"></p>
</form>
<p><a href="ecAdminHome">返回首页</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
