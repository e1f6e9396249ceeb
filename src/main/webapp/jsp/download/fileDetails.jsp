<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.FileDownload" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 下载文件：修改标题、状态，或重新上传文件
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	FileDownload f = (FileDownload) request.getAttribute("item");
	boolean hasFile = f.getFileLink() != null && f.getFileLink().length() > 0;
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下载文件</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>下载文件：<%= text(f.getTitle()) %></h1>
<p>编号：<%= text(f.getFdId()) %>　修改时间：<%= h(f.getLastModifiedDate()) %></p>
<% if (hasFile) { %><p><a href="ecDownloadFile?attachId=<%= text(f.getFileLink()) %>">下载</a></p><% } %>
<form method="post" action="ecFDMUpload" name="uploadForm" enctype="multipart/form-data">
<input type="hidden" name="fdId" value="<%= text(f.getFdId()) %>">
<input type="hidden" name="fileLink" value="<%= hasFile ? f.getFileLink() : "" %>">
<input type="hidden" name="openFor" value="<%= h(f.getOpenFor()) %>">
<p>标题：<input type="text" name="title" value="<%= text(f.getTitle()) %>"></p>
<p>新文件：<input type="file" name="fileName">（不选则保留原文件）</p>
<p><input type="checkbox" name="cancelFlag" value="1"<%= "1".equals(f.getCancelFlag()) ? " checked" : "" %>>取消下载</p>
<p><input type="submit" value="保存"></p>
</form>
<p><a href="ecFDMGetAll?typeId=<%= h(f.getOpenFor()) %>">返回文件列表</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
