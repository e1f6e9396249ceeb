<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.News,com.ecommerce.util.Utility" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 从查询结果进入时（inSearch=1）保存后回到查询页
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	News n = (News) request.getAttribute("item");
	boolean inSearch = "1".equals(request.getParameter("inSearch"));
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新闻</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>新闻</h1>
<p>编号：<%= text(n.getNewsId()) %> 类别：<%= text(n.getCateId()) %> 修改时间：<%= h(n.getLastModifiedDate()) %></p>
<form method="post" action="<%= inSearch ? "ecIDPUpdateNewsInSearch" : "ecIDPUpdateNews" %>" name="newsForm">
<input type="hidden" name="newsId" value="<%= h(n.getNewsId()) %>">
<input type="hidden" name="categoryId" value="<%= h(n.getCateId()) %>">
<input type="hidden" name="deptId" value="<%= h(n.getDeptId()) %>">
<input type="hidden" name="lastModifiedDate" value="<%= Utility.getTimeStamp() %>">
<input type="hidden" name="visitingNumber" value="<%= h(n.getVisitingNumber()) %>">
<p>标题：<input type="text" name="title" size="60" value="<%= text(n.getTitle()) %>"></p>
<p>作者：<input type="text" name="author" value="<%= text(n.getAuthor()) %>"> 关键字：<input type="text" name="keyword" value="<%= text(n.getKeyword()) %>"></p>
<p>内容：<br><textarea name="content" rows="12" cols="80"><%= text(n.getContent()) %></textarea></p>
<p>链接：<input type="text" name="itemUrl" value="<%= text(n.getUrl()) %>"> 图片：<input type="text" name="imgUrl" value="<%= text(n.getImgUrl()) %>"> <a href="ecIDPNewsUploadFilePage" target="_blank">上传文件</a></p>
<p>来源：<input type="text" name="paperFrom" value="<%= text(n.getPaperFrom()) %>"> 相关文章：<input type="text" name="relatedPaper" value="<%= text(n.getRelatedPaper()) %>"> 排序：<input type="text" name="sortBy" value="<%= text(n.getSortBy()) %>"></p>
<p>锁定：<select name="isLocked"><option value="0">否</option><option value="1"<%= "1".equals(n.getIsLocked()) ? " selected" : "" %>>是</option></select></p>
<p><input type="submit" value="保存"></p>
</form>
<form method="post" action="ecIDPMoveNews" name="moveForm">
<input type="hidden" name="newsId" value="<%= h(n.getNewsId()) %>">
<input type="hidden" name="categoryId" value="<%= h(n.getCateId()) %>">
<p>移动到（末级类别编号）：<input type="text" name="moveTo"> <input type="submit" value="移动"></p>
</form>
<ul>
<li><a href="<%= inSearch ? "ecIDPNewsSearchShowPage" : "ecIDPShowNewsOfCategory?categoryId=" + h(n.getCateId()) %>">返回</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
