<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	// 删除分组之后：命令把上级分组的编号放在请求属性 itemId 里
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String itemId = (String) request.getAttribute("itemId");
	String myOldOpen = (String) request.getAttribute("myOldOpen");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作完成</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<p class="msg">分组已被删除。</p>
<ul>
<li><a href="ecTxbShowDetails?itemId=<%= itemId %><%= myOldOpen == null ? "" : "&myOldOpen=" + java.net.URLEncoder.encode(myOldOpen, "UTF-8") %>">查看上级分组</a></li>
<li><a href="ecTxbGroupMgt">返回通讯组管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
