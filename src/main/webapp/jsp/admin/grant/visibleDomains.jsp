<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.helper.UserHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 用户可见范围：去掉勾选即撤销；添加时连同已有范围一起提交
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	User u = (User) request.getAttribute("userInfo");
	List items = (List) request.getAttribute("items");
	String id = u.getUserId();
	String[] names = new String[items == null ? 0 : items.size()];
	try {
		for (int i = 0; i < names.length; i++)
			names[i] = new UserHelper().get((String) items.get(i)).getUserName();
	} catch (Exception e) {
		throw new ServletException(e);
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>可见范围</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>可见范围：<%= text(u.getUserName()) %></h1>
<form method="post" action="ecAdminUVDSetVisibleDomains" name="domainsForm">
<input type="hidden" name="userId" value="<%= text(id) %>">
<input type="hidden" name="changeFlag" value="1">
<ul>
<% for (int i = 0; i < names.length; i++) { %>
<li><label><input type="checkbox" name="domainId" value="<%= text(items.get(i)) %>" checked><%= text(items.get(i)) %> <%= text(names[i]) %></label></li>
<% } %>
</ul>
<p><input type="submit" value="保存"></p>
</form>
<form method="post" action="ecAdminUVDSetVisibleDomains" name="addDomainForm">
<input type="hidden" name="userId" value="<%= text(id) %>">
<input type="hidden" name="changeFlag" value="1">
<% for (int i = 0; i < names.length; i++) { %><input type="hidden" name="domainId" value="<%= text(items.get(i)) %>">
<% } %>
<p>添加部门编号：<input type="text" name="domainId" required> <input type="submit" value="添加"> <a href="ecAdminUVDShowVisibleDomainsTree" target="_blank">查找部门</a></p>
</form>
<ul>
<li><a href="ecAdminUMShowUserDetails?userId=<%= text(id) %>">返回用户信息</a></li>
<li><a href="ecAdminAdvanceVisibleDomain">快速设置可见范围</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
