<%@ page contentType="text/html; charset=UTF-8" import="com.business.b2c.ui.tree.HtmlTree,com.ecommerce.data.SessionUser" %><%
	// 选择用户：点树上的节点，显示其编号和名称
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	HtmlTree tree = (HtmlTree) request.getAttribute("tree");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>选择用户</title>
<script>
// 选择用户树（selectorUser）的节点链接指向名为 detail 的窗口，本窗口就是它
window.name = "detail";
function doSubmit(id, name) {
	document.selector.selectedId.value = id;
	document.selector.selectedName.value = name;
}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>选择用户</h1>
<form name="selector">
<p>编号：<input type="text" name="selectedId" size="8" readonly> 名称：<input type="text" name="selectedName" size="40" readonly></p>
</form>
<%= tree == null ? "" : tree.renderHTML() %>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
