<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.helper.UserVisibleDomainHelper,com.ecommerce.tree.VisibleDomainsTreeBean" %><%
	// 部门树：点部门名称，显示其编号和名称。命令给的树根是 0，这里换成当前用户的第一个可见范围
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	VisibleDomainsTreeBean tree = (VisibleDomainsTreeBean) request.getAttribute("tree");
	List rootIds;
	try {
		rootIds = new UserVisibleDomainHelper().getVisibleDomainIds(user.getUserId());
	} catch (Exception e) {
		throw new ServletException(e);
	}
	tree.setDeptId(rootIds.isEmpty() ? user.getRootRef() : (String) rootIds.get(0));
	tree.setTreeName("visibleDomainsTree");
	tree.setTreePage("ecAdminUVDShowVisibleDomainsTree");
	tree.setLeafTarget("_self");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择部门</title>
<script>
function doSubmit(id, name) {
	document.selector.selectedId.value = id;
	document.selector.selectedName.value = name;
}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>选择部门</h1>
<form name="selector">
<p>编号：<input type="text" name="selectedId" size="8" readonly> 名称：<input type="text" name="selectedName" size="40" readonly></p>
</form>
<%= tree.renderHTML(request) %>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
