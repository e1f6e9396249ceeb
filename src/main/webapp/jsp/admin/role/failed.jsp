<%@ page contentType="text/html; charset=UTF-8" %><%
	// 角色添加或更新未成功：没有消息时是上传失败或图片文件不合法
	String msg = (String) request.getAttribute("msg");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>操作未成功</title></head>
<body>
<p class="msg"><%= msg == null || msg.length() == 0 ? "角色保存失败，或上传的不是图片文件。" : msg %></p>
<p><a href="ecAdminRoleManagement">返回角色管理</a></p>
</body>
</html>
