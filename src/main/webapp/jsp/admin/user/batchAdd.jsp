<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 批量添加失败时命令把提交的内容放回 request，重新填入表单
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String msg = (String) request.getAttribute("msg");
	String isActive = (String) request.getAttribute("isActive");
	String isVisible = (String) request.getAttribute("isVisible");
	boolean echoed = request.getAttribute("loginName") != null;
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>批量添加用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>批量添加用户</h1>
<% if (msg != null && msg.length() > 0) { %><p class="msg"><%= msg %></p><% } %>
<form method="post" action="ecAdminUMAddUserByBatch" name="batchForm">
<p>登录名（多个用逗号分隔）：<br><textarea name="loginName" rows="3" cols="60"><%= h(request.getAttribute("loginName")) %></textarea></p>
<p>用户姓名（与登录名一一对应）：<br><textarea name="userName" rows="3" cols="60"><%= h(request.getAttribute("userName")) %></textarea></p>
<p>密码：<input type="text" name="password" value="<%= h(request.getAttribute("password")) %>">
<label><input type="checkbox" name="isJoin" value="true"<%= "true".equals(request.getAttribute("isJoin")) ? " checked" : "" %>>密码附加在登录名后</label></p>
<p>上级编号：<input type="text" name="upOrgID" value="<%= h(request.getAttribute("upOrgID")) %>"></p>
<p>其他关系名称（多个用逗号分隔）：<input type="text" name="treeName" value="<%= h(request.getAttribute("treeName")) %>">
其他关系上级编号：<input type="text" name="treeUpOrgID" value="<%= h(request.getAttribute("treeUpOrgID")) %>"></p>
<p>授权角色编号：<input type="text" name="roleID" value="<%= h(request.getAttribute("roleID")) %>">
可见范围编号：<input type="text" name="domainID" value="<%= h(request.getAttribute("domainID")) %>"></p>
<p><label><input type="checkbox" name="isActive" value="true"<%= !echoed || "true".equals(isActive) ? " checked" : "" %>>启用</label>
<label><input type="checkbox" name="isVisible" value="1"<%= !echoed || "1".equals(isVisible) ? " checked" : "" %>>可见</label>
<label><input type="checkbox" name="isDeptEntity" value="true"<%= "true".equals(request.getAttribute("isDeptEntity")) ? " checked" : "" %>>部门</label>
<label><input type="checkbox" name="isCoerce" value="true">姓名重复时仍然添加</label></p>
<p><input type="submit" value="批量添加"></p>
</form>
<p><a href="ecAdminUserManagement">返回用户管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
