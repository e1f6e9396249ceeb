<%@ page contentType="text/html; charset=UTF-8" import="java.util.Arrays,com.ecommerce.data.SessionUser,com.ecommerce.util.Configuration" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// config：Configuration（只有静态方法），列出全部设置；提交时每个字段都写回配置文件
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String[] keys = Configuration.getKey("");
	if (keys == null) keys = new String[0];
	Arrays.sort(keys);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统配置</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>系统配置</h1>
<p>配置文件：<%= Configuration.getConfigFile() == null ? "类路径资源（不能保存）" : h(Configuration.getConfigFile().getAbsolutePath()) %></p>
<form method="post" action="ecAdminSystemUpdateConfig">
<table border="1">
<tr><th>名称</th><th>值</th></tr>
<% for (int i = 0; i < keys.length; i++) { %>
<tr><td><%= h(keys[i]) %></td><td><input type="text" name="<%= h(keys[i]) %>" value="<%= h(Configuration.get(keys[i])) %>" size="80"></td></tr>
<% } %>
</table>
<p><input type="submit" value="保存"></p>
</form>
<p><a href="ecAdminSystemReloadConfig">重新装载配置</a> | <a href="ecAdminSystemObject">系统对象</a> | <a href="ecAdminSystemOnlineUser">在线用户</a> | <a href="ecAdminSystemRequestQueue">请求队列</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
