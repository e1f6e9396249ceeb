<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><jsp:useBean id="appTreeBean" scope="session" class="com.ecommerce.tree.ApplicationTreeBean" /><%
	// 应用树：根应用为 0；点应用名提交 appId 到 ecAdminAMShowAppDetails。每次重新读取，增删移动后即可看到
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	appTreeBean.setTreeName("appTree");
	appTreeBean.setTreePage("ecAdminAppManagement");
	appTreeBean.setOpen(open);
	appTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	appTreeBean.setReload(true);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>应用管理</title>
<script>
function doSubmit(id){document.menu.appId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>应用管理</h1>
<%= appTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecAdminAMToNewAppPage?parentId=0">添加顶层应用</a></li>
<li><a href="ecAdminRoleManagement">角色管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
