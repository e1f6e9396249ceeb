<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.helper.UserVisibleDomainHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><jsp:useBean id="deptUsersTreeBean" scope="session" class="com.ecommerce.tree.DeptUsersTreeBean" /><%
	// 部门树：根为参数 deptId 指定（记在 Session 里）的可见范围，缺省为当前用户的第一个可见范围
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	List rootIds;
	try {
		rootIds = new UserVisibleDomainHelper().getVisibleDomainIds(user.getUserId());
	} catch (Exception e) {
		throw new ServletException(e);
	}
	String deptId = request.getParameter("deptId");
	if (deptId == null)
		deptId = (String) session.getAttribute("deptUsersTree.deptId");
	if (deptId == null || !rootIds.contains(deptId))
		deptId = rootIds.isEmpty() ? user.getRootRef() : (String) rootIds.get(0);
	session.setAttribute("deptUsersTree.deptId", deptId);
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	deptUsersTreeBean.setDeptId(deptId);
	deptUsersTreeBean.setTreeName("deptUsersTree-" + deptId);
	deptUsersTreeBean.setTreePage("ecAdminDeptUserManagement");
	deptUsersTreeBean.setOpen(open);
	deptUsersTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	deptUsersTreeBean.setReload("true".equals(request.getParameter("reload")));
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>部门用户管理</title>
<script>
function doSubmit(id){document.menu.deptId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>部门用户管理</h1>
<% if (rootIds.size() > 1) { %>
<p>可见范围：<% for (int i = 0; i < rootIds.size(); i++) { %> <a href="ecAdminDeptUserManagement?deptId=<%= text(rootIds.get(i)) %>"><%= text(rootIds.get(i)) %></a><% } %></p>
<% } %>
<%= deptUsersTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecAdminDeptUserManagement?reload=true">刷新</a></li>
<li><a href="ecAdminDUMDeptStatics?deptId=<%= deptId %>">部门统计</a></li>
<li><a href="ecAdminUserManagement">用户管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
