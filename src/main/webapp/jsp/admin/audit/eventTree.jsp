<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><jsp:useBean id="eventTreeBean" scope="session" class="com.ecommerce.tree.EventTreeBean" /><%
	// 访问页面管理：点击末级分类列出其中的访问页面
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	eventTreeBean.setTreeName("eventTree");
	eventTreeBean.setTreePage("ecAdminALMShowPageSettings");
	eventTreeBean.setOpen(open);
	eventTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	// 分类在事件分类管理中改动，所以每次重建
	eventTreeBean.setReload(true);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>访问页面管理</title>
<script>
function doSubmit(id){document.menu.categoryId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>访问页面管理</h1>
<%= eventTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecAdminEventCategoryManagement">事件分类管理</a></li>
<li><a href="ecAdminALMSearchLogsPage">审计日志查询</a></li>
<li><a href="ecAdminHome">返回首页</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
