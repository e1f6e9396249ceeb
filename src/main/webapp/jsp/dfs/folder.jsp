<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,java.util.Date,java.text.SimpleDateFormat,com.ecommerce.data.SessionUser,com.business.b2c.util.mongodb.fs.DFS" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 文件库的一个文件夹：命令给出上一级链接、各项的链接与名称、各项（先文件夹后文件）和当前文件夹
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	DFS folder = (DFS) request.getAttribute("folder");
	List uris = (List) request.getAttribute("uris");
	List names = (List) request.getAttribute("names");
	List files = (List) request.getAttribute("files");
	String upLink = (String) request.getAttribute("upLink");
	String upName = (String) request.getAttribute("upName");
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文件库</title><base href="<%= request.getContextPath() %>/command/"></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>文件库：<%= h(folder.getFilename()) %></h1>
<% if (upLink != null && upLink.length() > 0) { %><p><a href="<%= h(upLink) %>"><%= h(upName) %></a></p><% } %>
<table border="1">
<tr><th>名称</th><th>类型</th><th>大小</th><th>修改时间</th><th>操作</th></tr>
<% for (int i = 0; i < files.size(); i++) { DFS f = (DFS) files.get(i); %>
<tr><td><a href="<%= h(uris.get(i)) %>"><%= h(names.get(i)) %></a></td><td><%= f.isFolder() ? "文件夹" : h(f.getContentType()) %></td>
<td><%= f.isFolder() ? "" : String.valueOf(f.getLength()) %></td><td><%= format.format(new Date(f.getLastModified())) %></td>
<td><% if (!f.isFolder()) { %><a href="ecDFSShowFileInfo?id=<%= f.getIdString() %>">信息</a> <a href="ecDFSDownloadFile?id=<%= f.getIdString() %>">下载</a> <% } %><a href="ecDFSRemove?id=<%= f.getIdString() %>">删除</a></td></tr>
<% } %>
</table>
<form method="post" action="ecDFSUploadFile" enctype="multipart/form-data">
<input type="hidden" name="folderid" value="<%= folder.getIdString() %>">
<p>上传文件：<input type="file" name="file"> 保存为（可不填）：<input type="text" name="filename"> <input type="submit" value="上传"></p>
</form>
<form method="post" action="ecDFSCreateFolder">
<input type="hidden" name="folderid" value="<%= folder.getIdString() %>">
<p>新建文件夹：<input type="text" name="name"> <input type="submit" value="创建"></p>
</form>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
