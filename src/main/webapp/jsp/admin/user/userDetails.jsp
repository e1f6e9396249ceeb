<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.User" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	User u = (User) request.getAttribute("userInfo");
	String userPath = (String) request.getAttribute("userPath");
	String msg = (String) request.getAttribute("msg");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
	String id = u.getUserId();
	String[] loginNames = id == null ? new String[0] : u.getAllLoginName();
	if (loginNames.length == 0)
		loginNames = new String[] {""};
	String oo = myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8");
	// 用户扩展字段：原值随表单提交，保存时不被清空
	String[][] ext = {{"byN1", u.getByN1()}, {"byN2", u.getByN2()}, {"byN3", u.getByN3()}, {"byN4", u.getByN4()}, {"byN5", u.getByN5()},
		{"byC1", u.getByC1()}, {"byC2", u.getByC2()}, {"byC3", u.getByC3()}, {"byC4", u.getByC4()}, {"byC5", u.getByC5()},
		{"byD1", u.getByD1()}, {"byD2", u.getByD2()}, {"byD3", u.getByD3()}, {"byD4", u.getByD4()}, {"byD5", u.getByD5()}};
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户信息</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>用户信息</h1>
<p>位置：<%= text(userPath) %></p>
<% if (msg != null && msg.length() > 0) { %><p class="msg"><%= msg %></p><% } %>
<form method="post" action="ecAdminUMUpdateUser" name="userForm">
<input type="hidden" name="userId" value="<%= h(id) %>">
<input type="hidden" name="parentId" value="<%= h(u.getParentId()) %>">
<input type="hidden" name="rootRef" value="<%= h(u.getRootRef()) %>">
<input type="hidden" name="currentLevel" value="<%= h(u.getCurrentLevel()) %>">
<input type="hidden" name="isLastLevel" value="<%= h(u.getIsLastLevel()) %>">
<input type="hidden" name="oldPassword" value="<%= text(u.getPassword()) %>">
<% if (myOldOpen != null) { %><input type="hidden" name="myOldOpen" value="<%= h(myOldOpen) %>"><% } %>
<% for (int i = 0; i < ext.length; i++) { %><input type="hidden" name="<%= ext[i][0] %>" value="<%= text(ext[i][1]) %>">
<% } %>
<p>编号：<%= h(id) %></p>
<p>登录名：<input type="text" name="loginName" value="<%= h(loginNames[0]) %>"></p>
<% for (int i = 1; i < loginNames.length; i++) { %>
<p>其他登录名：<input type="text" name="loginName" value="<%= h(loginNames[i]) %>"> 密码（不改请留空）：<input type="password" name="password<%= i %>"></p>
<% } %>
<p>名称：<input type="text" name="userName" value="<%= text(u.getUserName()) %>"></p>
<p>密码：<input type="password" name="password" value="<%= text(u.getPassword()) %>"></p>
<p><label><input type="checkbox" name="isActive" value="true"<%= u.isActive() ? " checked" : "" %>>启用</label>
<label><input type="checkbox" name="isVisible" value="1"<%= u.isVisible() ? " checked" : "" %>>可见</label>
<label><input type="checkbox" name="isDeptEntity" value="true"<%= u.isDept() ? " checked" : "" %>>部门</label></p>
<p>许可用户数：<input type="text" name="licenseNumber" value="<%= h(u.getLicenseNumber()) %>"></p>
<p>部门代码：<input type="text" name="deptCode" value="<%= text(u.getDeptCode()) %>"></p>
<p>排序：<input type="text" name="sortBy" value="<%= text(u.getSortBy()) %>"></p>
<p>有效期：<input type="text" name="validFrom" value="<%= h(u.getValidFrom()) %>"> 至 <input type="text" name="validTo" value="<%= h(u.getValidTo()) %>"></p>
<p>从用户复制密码与属性（编号）：<input type="text" name="copyUserID" value="">
<label><input type="checkbox" name="keepPass" value="true">保留原密码</label></p>
<p><input type="submit" value="保存"> <input type="submit" formaction="ecAdminDUMUpdateUser" value="保存并返回部门用户列表"></p>
</form>
<form method="post" action="ecAdminUMMoveUser" name="moveForm">
<input type="hidden" name="userId" value="<%= h(id) %>">
<input type="hidden" name="moveType" value="user">
<p>移动到（上级编号）：<input type="text" name="moveTo"> <input type="submit" value="移动用户"></p>
</form>
<form method="post" action="ecAdminUMMoveUserDown" name="moveDownForm">
<input type="hidden" name="userId" value="<%= h(id) %>">
<input type="hidden" name="moveType" value="user">
<p>全部下级移动到（上级编号）：<input type="text" name="moveTo"> <input type="submit" value="移动下级"></p>
</form>
<ul>
<li><a href="ecAdminUMToNewUserPage?parentId=<%= h(id) %><%= oo %>">添加下级</a></li>
<li><a href="ecAdminUMDeleteUser?userId=<%= h(id) %><%= oo %>">删除用户</a></li>
<li><a href="ecAdminUMReloadUser?userId=<%= h(id) %><%= oo %>">重新加载</a></li>
<li><a href="ecAdminDUMShowUsersOfDept?deptId=<%= h(id) %>">下级用户列表</a></li>
<li><a href="ecAdminDUMDeptStatics?deptId=<%= h(id) %>">部门统计</a></li>
<li><a href="ecAdminURShowUserRoleDetails?userId=<%= h(id) %><%= oo %>">角色</a> <a href="ecAdminUVDShowVisibleDomains?userId=<%= h(id) %><%= oo %>">可见范围</a> <a href="ecAdminBUShowBindUsers?userId=<%= h(id) %><%= oo %>">绑定用户</a> <a href="ecAdminUIShowUserInfo?userId=<%= h(id) %><%= oo %>">个人资料</a> <a href="ecAdminDefShowDefaultDetails?userId=<%= h(id) %><%= oo %>">默认设置</a></li>
<li><a href="ecAdminUTSelectorUser" target="_blank">查找编号</a></li>
<li><a href="ecAdminUserManagement">返回用户管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
