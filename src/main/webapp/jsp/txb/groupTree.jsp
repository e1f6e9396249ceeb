<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><jsp:useBean id="txbGroupTreeBean" scope="session" class="com.ecommerce.tree.TxbGroupTreeBean" /><%
	// 通讯组树：当前用户的分组，每次重建；点分组看其信息
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	txbGroupTreeBean.setTreeName("txbGroupTree");
	txbGroupTreeBean.setOwner(user.getUserId());
	txbGroupTreeBean.setTreePage("ecTxbGroupMgt");
	txbGroupTreeBean.setPostAction("ecTxbShowDetails");
	txbGroupTreeBean.setOpen(open);
	txbGroupTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	txbGroupTreeBean.setReload(true);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>通讯组管理</title>
<script>
function doSubmit(id){document.menu.itemId.value=id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>通讯组管理</h1>
<%= txbGroupTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecTxbToNewPage?parentId=0">添加分组</a></li>
<li><a href="ecTxbMgt">通讯簿</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
