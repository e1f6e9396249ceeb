<%@ page contentType="text/html; charset=UTF-8" import="java.util.Date,java.text.SimpleDateFormat,com.ecommerce.data.SessionUser,com.business.b2c.util.mongodb.fs.DFS" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	DFS file = (DFS) request.getAttribute("file");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文件信息</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>文件信息</h1>
<table border="1">
<tr><th>名称</th><td><%= h(file.getFilename()) %></td></tr>
<tr><th>编号</th><td><%= file.getIdString() %></td></tr>
<tr><th>类型</th><td><%= file.isFolder() ? "文件夹" : h(file.getContentType()) %></td></tr>
<tr><th>大小</th><td><%= file.isFolder() ? "" : file.getLength() + " 字节" %></td></tr>
<tr><th>修改时间</th><td><%= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.getLastModified())) %></td></tr>
</table>
<ul>
<% if (!file.isFolder()) { %><li><a href="ecDFSDownloadFile?id=<%= file.getIdString() %>">下载</a></li><% } %>
<li><a href="ecDFSRemove?id=<%= file.getIdString() %>">删除</a></li>
<li><a href="ecDFSBrowse/">文件库</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
