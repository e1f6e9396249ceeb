<%@ page contentType="text/html; charset=UTF-8" import="com.business.b2c.DatabaseCacheManager,com.business.b2c.dl.Login,com.business.b2c.util.DatabaseCache,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// login：各提供者的单点登录服务；xxxCache：各类缓存；allCache：各提供者的缓存管理器
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Login[] login = (Login[]) request.getAttribute("login");
	DatabaseCacheManager[] allCache = (DatabaseCacheManager[]) request.getAttribute("allCache");
	String[] names = {"userCache", "coreUserCache", "catalogCache", "dataCache", "relationCache", "messageCache"};
	String[] titles = {"用户缓存", "核心用户缓存", "目录缓存", "数据缓存", "关系缓存", "消息缓存"};
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>系统对象</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>系统对象</h1>
<p>单点登录服务：<%= login == null ? 0 : login.length %>个</p>
<h2>缓存管理器</h2>
<ul>
<% for (int i = 0; allCache != null && i < allCache.length; i++) { %>
<li><%= h(allCache[i]) %></li>
<% } %>
</ul>
<table border="1">
<tr><th>缓存</th><th>数量</th><th>内容</th></tr>
<% for (int k = 0; k < names.length; k++) { DatabaseCache[] caches = (DatabaseCache[]) request.getAttribute(names[k]); %>
<tr><td><%= titles[k] %></td><td><%= caches == null ? 0 : caches.length %></td>
<td><% if (caches == null || caches.length == 0) { %>无<% } else { for (int i = 0; i < caches.length; i++) { %><%= h(caches[i]) %><br><% } } %></td></tr>
<% } %>
</table>
<p><a href="ecAdminSystemConfigPage">返回系统配置</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
