<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><jsp:useBean id="newsTreeBean" scope="session" class="com.ecommerce.tree.NewsTreeBean" /><%
	// 新闻树：点末级类别列出其中的新闻；每次重建，类别的变动即可见
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	newsTreeBean.setTreeName("newsTree");
	newsTreeBean.setDeptId(user.getDeptId());
	newsTreeBean.setTreePage("ecIDPNewsManagement");
	newsTreeBean.setOpen(open);
	newsTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	newsTreeBean.setReload(true);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>新闻管理</title>
<script>
function doSubmit(id){document.menu.categoryId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>新闻管理</h1>
<%= newsTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecIDPNewsCategoryManagement">新闻类别管理</a></li>
<li><a href="ecIDPNewsSearchPage">新闻查询</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
