<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><jsp:useBean id="eventCategoryTreeBean" scope="session" class="com.ecommerce.tree.EventCategoryTreeBean" /><%
	// 事件分类树：点击分类显示其详细信息
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	eventCategoryTreeBean.setTreeName("eventCategoryTree");
	eventCategoryTreeBean.setTreePage("ecAdminEventCategoryManagement");
	eventCategoryTreeBean.setOpen(open);
	eventCategoryTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	// 命令返回本页的地址不带 reload，分类改动后须看到新树，所以每次重建
	eventCategoryTreeBean.setReload(true);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>事件分类管理</title>
<script>
function doSubmit(id){document.menu.categoryId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>事件分类管理</h1>
<%= eventCategoryTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecAdminALMShowPageSettings">访问页面管理</a></li>
<li><a href="ecAdminALMSearchLogsPage">审计日志查询</a></li>
<li><a href="ecAdminHome">返回首页</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
