<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator,com.ecommerce.data.SessionUser,com.ecommerce.data.FileDownload,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 一个下载类型的文件：下载、删除、上传
	Paging paging = (Paging) request.getAttribute("paging");
	Iterator files = paging.getData();
	String typeId = h(request.getParameter("typeId"));
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下载文件</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>下载文件</h1>
<p>共 <%= paging.getTotalItemsCount() %> 个，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<form method="post" action="ecFDMDelete" name="deleteForm">
<input type="hidden" name="typeId" value="<%= typeId %>">
<table border="1">
<tr><th>选择</th><th>编号</th><th>标题</th><th>状态</th><th>修改时间</th><th>下载</th></tr>
<% while (files != null && files.hasNext()) { FileDownload f = (FileDownload) files.next(); %>
<tr><td><input type="checkbox" name="itemId" value="<%= text(f.getFdId()) %>"></td><td><%= text(f.getFdId()) %></td><td><a href="ecFDMShowDetails?itemId=<%= text(f.getFdId()) %>"><%= text(f.getTitle()) %></a></td>
<td><%= "1".equals(f.getCancelFlag()) ? "已取消" : "提供下载" %></td><td><%= h(f.getLastModifiedDate()) %></td>
<td><% if (f.getFileLink() != null && f.getFileLink().length() > 0) { %><a href="ecDownloadFile?attachId=<%= text(f.getFileLink()) %>">下载</a><% } %></td></tr>
<% } %>
</table>
<p><input type="submit" value="删除所选"></p>
</form>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="ecFDMGetAll?typeId=<%= typeId %>&reqPage=<%= p %>"><%= p %></a><% } %></p>
<h2>上传文件</h2>
<form method="post" action="ecFDMUpload" name="uploadForm" enctype="multipart/form-data">
<input type="hidden" name="openFor" value="<%= typeId %>">
<p>标题：<input type="text" name="title"></p>
<p>文件：<input type="file" name="fileName"></p>
<p><input type="checkbox" name="cancelFlag" value="1">取消下载</p>
<p><input type="submit" value="上传"></p>
</form>
<p><a href="ecDTMGetAll">返回下载类型</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
