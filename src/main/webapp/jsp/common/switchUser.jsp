<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.helper.UserHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 切换用户：绑定给登录者的用户，以及登录者本人
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List items = (List) request.getAttribute("items");
	String[] names = new String[items == null ? 0 : items.size()];
	try {
		for (int i = 0; i < names.length; i++)
			names[i] = new UserHelper().get((String) items.get(i)).getUserName();
	} catch (Exception e) {
		throw new ServletException(e);
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>切换用户</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>请选择用户</h1>
<ul>
<% for (int i = 0; i < names.length; i++) { %>
<li><a href="ecCommonSwitchUser?userId=<%= text(items.get(i)) %>"><%= text(names[i]) %></a></li>
<% } %>
</ul>
<p><a href="ecAdminHome">返回首页</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
