<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 上传新闻用的文件（图片等）；命令返回文件的链接 link，可填入新闻的图片或内容
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String link = (String) request.getAttribute("link");
	String msg = (String) request.getAttribute("msg");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>上传文件</title></head>
<body>
<h1>上传文件</h1>
<% if (msg != null && msg.length() > 0) { %><p class="msg"><%= msg %></p><% } %>
<% if (link != null && link.length() > 0) { %><p>文件链接：<a href="<%= h(link) %>" target="_blank" id="link"><%= h(link) %></a></p><% } else if (link != null) { %><p class="msg">没有选择文件。</p><% } %>
<form method="post" action="ecIDPNewsUploadFile" enctype="multipart/form-data" name="uploadForm">
<p>文件：<input type="file" name="fileName"> <input type="submit" value="上传"></p>
</form>
</body>
</html>
