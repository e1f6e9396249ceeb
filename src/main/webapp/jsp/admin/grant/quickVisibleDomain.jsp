<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%
	// 快速设置可见范围：给部门及其全部下级授予或撤销可见部门
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>快速设置可见范围</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>快速设置可见范围</h1>
<form method="post" action="ecAdminUVDQuickAuthorizeVisibleDomain" name="quickForm">
<p>部门编号：<input type="text" name="deptId" required></p>
<p>可见部门编号：<input type="text" name="domainId" required></p>
<p><input type="submit" value="授予"> <input type="submit" formaction="ecAdminUVDQuickUnAuthorizeVisibleDomain" value="撤销"></p>
</form>
<p><a href="ecAdminUVDShowVisibleDomainsTree" target="_blank">查找部门</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
