<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	// 查询本部门的新闻；条件为空或“*”时不限
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新闻查询</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>新闻查询</h1>
<form method="post" action="ecIDPNewsSearch" name="searchForm">
<p>编号：<input type="text" name="newsId"> 标题：<input type="text" name="title"></p>
<p>内容：<input type="text" name="content"> 作者：<input type="text" name="author"> 关键字：<input type="text" name="keyword"></p>
<p>锁定：<select name="isLocked"><option value="*">不限</option><option value="0">否</option><option value="1">是</option></select></p>
<p>修改日期：<input type="text" name="dateFrom" placeholder="yyyy-MM-dd"> 至 <input type="text" name="dateTo" placeholder="yyyy-MM-dd"></p>
<p><input type="submit" value="查询"></p>
</form>
<p><a href="ecIDPNewsManagement">返回新闻管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
