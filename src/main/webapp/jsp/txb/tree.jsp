<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><jsp:useBean id="txbTreeBean" scope="session" class="com.ecommerce.tree.TxbTreeBean" /><%
	// 通讯簿树：当前用户的分组与联系人，每次重建；点联系人看详细信息（submitType 1），点分组旁的图标看组内联系人（submitType 2）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	String oldopen = request.getParameter("oldopen");
	txbTreeBean.setTreeName("txbTree");
	txbTreeBean.setOwner(user.getUserId());
	txbTreeBean.setTreePage("ecTxbMgt");
	txbTreeBean.setPostAction("ecTxbShowDetails");
	txbTreeBean.setOpen(open);
	txbTreeBean.setOldopen(oldopen == null ? "" : oldopen);
	txbTreeBean.setReload(true);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>通讯簿</title>
<script>
function doSubmit(id, type){document.menu.targetNodeId.value=id;document.menu.submitType.value=type;document.menu.action=(type=='2'?'ecTxbShowItemsOfGroup':'ecTxbShowDetails')+'?itemId='+id;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>通讯簿</h1>
<%= txbTreeBean.renderHTML(request) %>
<ul>
<li><a href="ecTxbShowItemsOfRecent">最近联系人</a></li>
<li><a href="ecTxbToNewPage?parentId=0">添加分组</a></li>
<li><a href="ecTxbGroupMgt">通讯组管理</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
