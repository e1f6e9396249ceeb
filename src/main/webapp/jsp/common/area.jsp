<%@ page contentType="text/html; charset=UTF-8" import="cn.net.nvq.base.Area,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	Area[] allArea = (Area[]) request.getAttribute("allArea");
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>地区</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>地区</h1>
<ul>
<% for (int i = 0; allArea != null && i < allArea.length; i++) { %>
<li><a href="ecCommonAreaShowDown?areaID=<%= allArea[i].getID() %>"><%= h(allArea[i].getName()) %></a></li>
<% } %>
</ul>
<p><a href="ecCommonAreaShowProvince">省份列表</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
