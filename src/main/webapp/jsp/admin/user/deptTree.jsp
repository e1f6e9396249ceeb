<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.helper.UserVisibleDomainHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><jsp:useBean id="deptTreeBean" scope="session" class="com.ecommerce.tree.DeptTreeBean" /><%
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
		deptId = (String) session.getAttribute("deptTree.deptId");
	if (deptId == null || !rootIds.contains(deptId))
		deptId = rootIds.isEmpty() ? user.getRootRef() : (String) rootIds.get(0);
	session.setAttribute("deptTree.deptId", deptId);
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	deptTreeBean.setDeptId(deptId);
	deptTreeBean.setTreeName("deptTree-" + deptId);
	deptTreeBean.setTreePage("ecAdminDeptManagement");
	deptTreeBean.setOpen(open);
	deptTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	deptTreeBean.setReload("true".equals(request.getParameter("reload")));
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>部门管理</title>
<script>
function doSubmit(id){document.menu.userId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>部门管理</h1>
<% if (rootIds.size() > 1) { %>
<p>可见范围：<% for (int i = 0; i < rootIds.size(); i++) { %> <a href="ecAdminDeptManagement?deptId=<%= text(rootIds.get(i)) %>"><%= text(rootIds.get(i)) %></a><% } %></p>
<% } %>
<%= deptTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecAdminDeptManagement?reload=true">刷新</a></li>
<li><a href="ecAdminDUMDeptStatics?deptId=<%= deptId %>">部门统计</a></li>
<li><a href="ecAdminUserManagement">用户管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
