<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.permission.InfoPermission,com.ecommerce.util.Utility" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String categoryId = h((String) request.getAttribute("categoryId"));
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加新闻</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加新闻</h1>
<% if (!InfoPermission.hasPermissionToAddNews(user, categoryId)) { %>
<p class="msg">只能在末级类别中添加新闻。</p>
<% } else { %>
<form method="post" action="ecIDPAddNews" name="newsForm">
<%-- 命令按表单保存部门与修改时间 --%>
<input type="hidden" name="categoryId" value="<%= categoryId %>">
<input type="hidden" name="deptId" value="<%= h(user.getDeptId()) %>">
<input type="hidden" name="lastModifiedDate" value="<%= Utility.getTimeStamp() %>">
<input type="hidden" name="visitingNumber" value="0">
<p>标题：<input type="text" name="title" size="60"></p>
<p>作者：<input type="text" name="author"> 关键字：<input type="text" name="keyword"></p>
<p>内容：<br><textarea name="content" rows="12" cols="80"></textarea></p>
<p>链接：<input type="text" name="itemUrl"> 图片：<input type="text" name="imgUrl"> <a href="ecIDPNewsUploadFilePage" target="_blank">上传文件</a></p>
<p>来源：<input type="text" name="paperFrom"> 相关文章：<input type="text" name="relatedPaper"> 排序：<input type="text" name="sortBy"></p>
<p>锁定：<select name="isLocked"><option value="0">否</option><option value="1">是</option></select></p>
<p><input type="submit" value="发布"></p>
</form>
<% } %>
<p><a href="ecIDPShowNewsOfCategory?categoryId=<%= categoryId %>">返回类别中的新闻</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
