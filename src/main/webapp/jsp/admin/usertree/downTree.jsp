<%@ page contentType="text/html; charset=UTF-8" import="com.business.b2c.ui.tree.HtmlTree,com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 一棵用户关系树：点树上的节点选中它，下面的表单对选中的节点操作
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	HtmlTree tree = (HtmlTree) request.getAttribute("tree");
	String msg = (String) request.getAttribute("msg");
	if (msg == null) msg = (String) session.getAttribute("msg");
	session.removeAttribute("msg");
	String downName = h((String) session.getAttribute("downName"));
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>用户关系树</title>
<script>
function doSubmit(id, name) {
	document.treeNodeUpdate.currNodeId.value = id;
	document.treeNodeUpdate.currNodeName.value = name;
	document.deleteTreeNode.currNodeId.value = id;
	document.treeNodeMove.userID.value = id;
	document.deleteRootNode.rootNodeId.value = id;
}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>用户关系树：<%= downName %></h1>
<% if (msg != null && msg.length() > 0) { %><p class="msg"><%= msg %></p><% } %>
<%= tree == null ? "" : tree.renderHTML() %>
<h2>节点操作</h2>
<form method="post" action="ecAdminUTTreeNodeUpdate" name="treeNodeUpdate">
<input type="hidden" name="downName" value="<%= downName %>">
<p>当前节点：<input type="text" name="currNodeId" size="8"> <input type="text" name="currNodeName" size="40" readonly></p>
<p>操作：<select name="caozuo"><option value="0">属性</option><option value="1">加用户</option><option value="2">加虚拟节点</option><option value="3">加部门</option></select>
加用户或部门的编号：<input type="text" name="nodeId" size="8"> 虚拟节点名称：<input type="text" name="nodeName"></p>
<p><label><input type="checkbox" name="isEnable" value="1" checked>启用</label>
<label><input type="checkbox" name="isDeptEntity" value="1">部门</label>
<label><input type="checkbox" name="isVirtual" value="1">虚拟节点</label>
<label><input type="checkbox" name="isVirtualUser" value="1">虚拟用户</label>
<label><input type="checkbox" name="isYXJD" value="1">YXJD 机构</label>
<label><input type="checkbox" name="xmglb" value="1">管理单位</label>
<label><input type="checkbox" name="szx" value="1">SZX 单位</label></p>
<p>区域编号：<input type="text" name="area" size="8"> 实际用户编号：<input type="text" name="newFactID" size="8"> 实际用户名称：<input type="text" name="newFactName"></p>
<p>备注：<input type="text" name="prop_remark"></p>
<p><input type="submit" value="执行"></p>
</form>
<form method="post" action="ecAdminUTDeleteTreeNode" name="deleteTreeNode">
<input type="hidden" name="downName" value="<%= downName %>">
<p>删除节点：<input type="text" name="currNodeId" size="8"> <input type="submit" value="删除"></p>
</form>
<form method="post" action="ecAdminUTTreeNodeMove" name="treeNodeMove">
<input type="hidden" name="downName" value="<%= downName %>">
<p>移动节点：<input type="text" name="userID" size="8"> 到：<input type="text" name="moveToUserID" size="8">
<label><input type="checkbox" name="moveAllDown" value="true">移动全部下级</label> <input type="submit" value="移动"></p>
</form>
<h2>根节点</h2>
<form method="post" action="ecAdminUTRootNodeAdd" name="rootNodeAdd">
<input type="hidden" name="downName" value="<%= downName %>">
<p>添加根节点编号：<input type="text" name="rootNodeId" size="8"> 标题：<input type="text" name="downNameTitle"> 说明：<input type="text" name="description"> <input type="submit" value="添加"></p>
</form>
<form method="post" action="ecAdminUTDeleteRootNode" name="deleteRootNode">
<input type="hidden" name="downName" value="<%= downName %>">
<p>删除根节点编号：<input type="text" name="rootNodeId" size="8"> <input type="submit" value="删除"></p>
</form>
<p><a href="ecAdminUTSelectorUser" target="_blank">查找编号</a> <a href="ecAdminUTUserTreeList">返回关系树列表</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
