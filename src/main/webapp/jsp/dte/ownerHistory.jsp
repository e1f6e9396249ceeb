<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.data.Attach,com.ecommerce.data.DteDownloadHistory,com.ecommerce.helper.UserHelper,com.ecommerce.helper.AttachHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 一个下载人对一条数据的每次下载：附件、时间、地址
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List items = (List) request.getAttribute("items");
	String tdId = request.getParameter("tdId");
	User owner = new UserHelper().get(request.getParameter("ownerId"));
	AttachHelper attachHelper = new AttachHelper();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下载记录</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>下载记录：<%= owner == null ? h(request.getParameter("ownerId")) : owner.getUserName() %></h1>
<table border="1">
<tr><th>附件</th><th>下载时间</th><th>IP地址</th></tr>
<% for (int i = 0; items != null && i < items.size(); i++) { DteDownloadHistory d = (DteDownloadHistory) items.get(i); Attach a = attachHelper.get(d.getAttachId()); %>
<tr><td><%= a == null ? d.getAttachId() : a.getFileName() %></td><td><%= text(d.getDlTime()) %></td><td><%= text(d.getIp()) %></td></tr>
<% } %>
</table>
<ul>
<li><a href="ecDTEItemHistoryList?itemId=<%= h(tdId) %>">全部下载人</a></li>
<li><a href="ecDTESenderShowDetails?itemId=<%= h(tdId) %>">返回数据</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
