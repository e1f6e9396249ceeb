<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.Template,com.ecommerce.helper.TemplateHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List templates;
	try {
		templates = new TemplateHelper().getAll();
	} catch (Exception e) {
		throw new ServletException(e);
	}
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>添加角色</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>添加角色</h1>
<form method="post" action="ecAdminRMAddRole" name="newRoleForm" enctype="multipart/form-data">
<p>名称：<input type="text" name="roleName"></p>
<p>页面模板：<select name="templateId">
<% for (int i = 0; i < templates.size(); i++) { Template t = (Template) templates.get(i); %><option value="<%= text(t.getTempId()) %>"><%= text(t.getTempName()) %></option>
<% } %></select></p>
<p>说明：<input type="text" name="description"></p>
<p>图片（小于500KB）：<input type="file" name="pic"></p>
<p><input type="submit" value="添加"></p>
</form>
<p><a href="ecAdminRoleManagement">返回角色管理</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
