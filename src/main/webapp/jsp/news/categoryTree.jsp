<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><jsp:useBean id="newsCategoryTreeBean" scope="session" class="com.ecommerce.tree.NewsCategoryTreeBean" /><%
	// 新闻类别树：根为类别0，下级为当前用户所在部门的类别；每次重建，增删移动后即可见
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	newsCategoryTreeBean.setTreeName("newsCategoryTree");
	newsCategoryTreeBean.setDeptId(user.getDeptId());
	newsCategoryTreeBean.setTreePage("ecIDPNewsCategoryManagement");
	newsCategoryTreeBean.setOpen(open);
	newsCategoryTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	newsCategoryTreeBean.setReload(true);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新闻类别管理</title>
<script>
function doSubmit(id){document.menu.categoryId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>新闻类别管理</h1>
<%= newsCategoryTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecIDPNewsManagement">新闻管理</a></li>
<li><a href="ecIDPNewsSearchPage">新闻查询</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
