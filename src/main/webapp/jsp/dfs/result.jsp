<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.business.b2c.util.mongodb.fs.DFS" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 创建文件夹、上传、删除的结果：result 为 1 成功、0 失败；新文件夹在 file，上传的文件在 newfile
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String msg = (String) request.getAttribute("msg");
	String result = (String) request.getAttribute("result");
	DFS folder = (DFS) request.getAttribute("file");
	DFS newFile = (DFS) request.getAttribute("newfile");
	// 返回提交表单的文件夹页；从文件信息页删除时回到文件库
	String back = request.getHeader("Referer");
	if (back == null || back.indexOf("/command/ecDFSBrowse/") < 0)
		back = "ecDFSBrowse/";
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>文件库</title><base href="<%= request.getContextPath() %>/command/"></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<p class="msg"><%= msg != null ? h(msg) : "1".equals(result) ? "操作成功。" : "操作失败。" %></p>
<% if (folder != null) { %><p>文件夹：<%= h(folder.getFilename()) %></p><% } %>
<% if (newFile != null) { %><p>已上传：<a href="ecDFSShowFileInfo?id=<%= newFile.getIdString() %>"><%= h(newFile.getFilename()) %></a>（<%= newFile.getLength() %> 字节）</p><% } %>
<p><a href="<%= h(back) %>">返回</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
