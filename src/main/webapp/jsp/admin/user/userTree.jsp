<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.helper.UserVisibleDomainHelper" %><jsp:useBean id="userTreeBean" scope="session" class="com.ecommerce.tree.UserTreeBean" /><%
	// 用户树：根节点为当前用户的可见范围
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List rootIds;
	try {
		rootIds = new UserVisibleDomainHelper().getVisibleDomainIds(user.getUserId());
	} catch (Exception e) {
		throw new ServletException(e);
	}
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	userTreeBean.setTreeName("userTree");
	userTreeBean.setRootIds(rootIds);
	userTreeBean.setTreePage("ecAdminUserManagement");
	userTreeBean.setOpen(open);
	userTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	userTreeBean.setReload("true".equals(request.getParameter("reload")));
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户管理</title>
<script>
function doSubmit(id){document.menu.userId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>用户管理</h1>
<%= userTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecAdminUserManagement?reload=true">刷新</a></li>
<li><a href="ecAdminUMSearchUser">查找用户</a></li>
<li><a href="ecAdminUMAddUserByBatchPage">批量添加用户</a></li>
<li><a href="ecAdminUTUserTreeList">用户关系树</a></li>
<li><a href="ecCommonChangeUserPasswordPage">修改密码</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
