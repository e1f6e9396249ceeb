<%@ page contentType="text/html; charset=UTF-8" import="java.net.URLEncoder,java.util.List,cn.net.nvq.base.Organization,com.business.b2c.util.PageInfo,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 查询条件与结果由命令放在 Session 里
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	PageInfo pageInfo = (PageInfo) session.getAttribute("searchUserPageInfo");
	String msg = (String) session.getAttribute("msg");
	session.removeAttribute("msg");
	String loginname = (String) session.getAttribute("loginname");
	String key = (String) session.getAttribute("key");
	boolean matchLoginname = "true".equals(session.getAttribute("matchLoginname"));
	boolean isVirtual = session.getAttribute("isVirtual") != null;
	boolean isVirtualUser = session.getAttribute("isVirtualUser") != null;
	boolean isOrg = session.getAttribute("isOrg") != null;
	int pageSize = pageInfo == null ? 15 : pageInfo.getPageSize();
	// 翻页时带上同样的条件，命令不重新查询
	String cond = "loginname=" + URLEncoder.encode(loginname == null ? "" : loginname, "UTF-8")
			+ (matchLoginname ? "&matchLoginname=true" : "") + "&key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
			+ (isVirtual ? "&isVirtual=1" : "") + (isVirtualUser ? "&isVirtualUser=1" : "") + (isOrg ? "&isOrg=1" : "")
			+ "&pageSize=" + pageSize;
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>查找用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>查找用户</h1>
<% if (msg != null && msg.length() > 0) { %><p class="msg"><%= msg %></p><% } %>
<form method="post" action="ecAdminUMSearchUser" name="searchForm">
<input type="hidden" name="currentPage" value="1">
<p>登录名：<input type="text" name="loginname" value="<%= h(loginname) %>">
<label><input type="checkbox" name="matchLoginname" value="true"<%= matchLoginname ? " checked" : "" %>>精确匹配登录名</label></p>
<p>名称：<input type="text" name="key" value="<%= h(key) %>"></p>
<p><label><input type="checkbox" name="isVirtual" value="1"<%= isVirtual ? " checked" : "" %>>虚拟节点</label>
<label><input type="checkbox" name="isVirtualUser" value="1"<%= isVirtualUser ? " checked" : "" %>>虚拟用户</label>
<label><input type="checkbox" name="isOrg" value="1"<%= isOrg ? " checked" : "" %>>部门</label>
每页：<input type="text" name="pageSize" value="<%= pageSize %>" size="4"></p>
<p><input type="submit" value="查找"></p>
</form>
<% if (pageInfo != null) {
	List items = pageInfo.getData();
	int size = pageSize > 0 ? pageSize : Math.max(pageInfo.getTotal(), 1);
	int maxPage = Math.max(1, (pageInfo.getTotal() + size - 1) / size);
%>
<p>共 <%= pageInfo.getTotal() %> 条，第 <%= pageInfo.getCurrentPage() %>/<%= maxPage %> 页</p>
<table border="1">
<tr><th>编号</th><th>名称</th><th>登录名</th><th>部门</th><th>状态</th></tr>
<% for (int i = 0; i < items.size(); i++) {
	Organization org = (Organization) items.get(i);
	String[] names = org.getAllLoginName();
	StringBuffer sb = new StringBuffer();
	for (int j = 0; names != null && j < names.length; j++) {
		if (j > 0) sb.append(',');
		sb.append(names[j]);
	}
%>
<tr><td><a href="ecAdminUMShowUserDetails?userId=<%= org.getID() %>"><%= org.getID() %></a></td><td><%= h(org.getName()) %></td><td><%= h(sb) %></td><td><%= org.isDeptEntity() ? "是" : "否" %></td><td><%= org.getStatus() == 1 ? "启用" : "停用" %></td></tr>
<% } %>
</table>
<p>页：<% for (int p = 1; p <= maxPage; p++) { %> <a href="ecAdminUMSearchUser?<%= cond %>&currentPage=<%= p %>"><%= p %></a><% } %></p>
<% } %>
<p><a href="ecAdminUserManagement">返回用户管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
