<%@ page contentType="text/html; charset=UTF-8" import="java.util.ArrayList,java.util.List,java.net.URLEncoder,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.data.DataType,com.ecommerce.data.TransferedData,com.ecommerce.data.Attach,com.ecommerce.helper.UserHelper,com.ecommerce.helper.DataTypeHelper,com.ecommerce.helper.UserVisibleDomainHelper,com.ecommerce.tree.*,com.ecommerce.util.EcPlatform" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%!
	private static String q(String s) throws java.io.UnsupportedEncodingException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}
	private static void pick(List ids, String id) {
		if (id != null && id.length() > 0 && !ids.contains(id))
			ids.add(id);
	}
%><%
	// 写数据（也用于转发、回复、全部回复：item、attachs、receivers）。
	// 接收人按传输方式选择：上报为上级部门或上级用户（勾选），其余在树上点“单发”（本节点）或“群发”（下一级全部）；
	// 选中的接收人随本页地址带回（toUser），树的表单提交 targetNodeId、submitType。
	// 经 helper 读出的文字已由数据层转义，原样输出；请求参数用 h() 转义
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	TransferedData item = (TransferedData) request.getAttribute("item");
	List attachs = (List) request.getAttribute("attachs");
	List receivers = (List) request.getAttribute("receivers");
	List parentDepts = (List) request.getAttribute("items");
	String logicType = request.getParameter("logicType");
	String dataType = request.getParameter("dataType");
	String itemId = request.getParameter("itemId");
	if (item != null) {
		logicType = item.getLogicType();
		dataType = item.getDataType();
	}
	DataType dt = new DataTypeHelper().get(dataType);
	boolean toDept = dt.isToDept();
	String self = ((String) request.getAttribute("CS.cc")).substring(1);
	UserHelper userHelper = new UserHelper();

	List picked = new ArrayList();
	String[] toUsers = request.getParameterValues("toUser");
	for (int i = 0; toUsers != null && i < toUsers.length; i++)
		pick(picked, toUsers[i]);
	for (int i = 0; receivers != null && i < receivers.size(); i++)
		pick(picked, ((User) receivers.get(i)).getUserId());
	String target = request.getParameter("targetNodeId");
	if (target != null && target.length() > 0) {
		if ("2".equals(request.getParameter("submitType"))) {
			List below = toDept ? userHelper.getVisibleDepts(target) : userHelper.getVisibleUser(target);
			for (int i = 0; i < below.size(); i++)
				pick(picked, ((User) below.get(i)).getUserId());
		} else {
			pick(picked, target);
		}
	}

	// 本页的地址，带回数据类型、转发或回复的数据和已选的接收人
	StringBuffer state = new StringBuffer(self).append("?dataType=").append(q(dataType));
	if (itemId != null)
		state.append("&itemId=").append(q(itemId));
	for (int i = 0; i < picked.size(); i++)
		state.append("&toUser=").append(q((String) picked.get(i)));
	int open = 0;
	try {
		open = Integer.parseInt(request.getParameter("open"));
	} catch (NumberFormatException e) {
	}
	// 树在 treePage 后加“?oldopen=…&open=…”：放在 tree 参数之后，本页只用 open（展开状态树自己存在 Session 里）
	String treePage = state + "&tree=";
	String treeName = "dte" + logicType + (toDept ? "Dept" : "User");
	String treeHtml = null;
	if ("2".equals(logicType) || "4".equals(logicType)) {
		List rootIds = new ArrayList();
		if ("4".equals(logicType))
			rootIds = new UserVisibleDomainHelper().getVisibleDomainIds(user.getUserId());
		if (toDept) {
			DataTransferSelectorDeptTreeBean tree = new DataTransferSelectorDeptTreeBean();
			tree.setTreeName(treeName);
			tree.setRootNodeId(user.getDeptId());
			tree.setRootIds(rootIds);
			tree.setTreePage(treePage);
			tree.setPostAction(state.toString());
			tree.setOpen(open);
			treeHtml = tree.renderHTML(request);
		} else {
			DataTransferSelectorUserTreeBean tree = new DataTransferSelectorUserTreeBean();
			tree.setTreeName(treeName);
			tree.setRootNodeId(user.getDeptId());
			tree.setRootIds(rootIds);
			tree.setTreePage(treePage);
			tree.setPostAction(state.toString());
			tree.setOpen(open);
			treeHtml = tree.renderHTML(request);
		}
	} else if ("3".equals(logicType)) {
		if (toDept) {
			DataTransferMixedDeptTreeBean tree = new DataTransferMixedDeptTreeBean();
			tree.setTreeName(treeName);
			tree.setUserId(user.getDeptId());
			tree.setTreePage(treePage);
			tree.setPostAction(state.toString());
			tree.setOpen(open);
			treeHtml = tree.renderHTML(request);
		} else {
			DataTransferMixedUserTreeBean tree = new DataTransferMixedUserTreeBean();
			tree.setTreeName(treeName);
			tree.setUserId(user.getUserId());
			tree.setTreePage(treePage);
			tree.setPostAction(state.toString());
			tree.setOpen(open);
			treeHtml = tree.renderHTML(request);
		}
	}
	String title = item == null ? "" : item.getTitle();
	String[] logicNames = {"", "上报", "下发", "任意", "选择"};
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>写数据</title>
<script>
function doSubmit(id, type){document.menu.targetNodeId.value=id;document.menu.submitType.value=type;document.menu.submit();}
</script>
</head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1><%= item == null ? "写数据" : title %></h1>
<p>数据类型：<%= text(dt.getDtName()) %>　传输方式：<%= logicNames[Integer.parseInt(logicType)] %>　接收方：<%= toDept ? "部门" : "用户" %></p>
<% if (treeHtml != null) { %>
<p>选择接收<%= toDept ? "部门" : "人" %>（“单发”加入该节点，“群发”加入其下一级的全部<%= toDept ? "部门" : "用户" %>）：</p>
<%= treeHtml %>
<% } %>
<form method="post" action="ecDTETransferData" name="dataForm" enctype="multipart/form-data">
<input type="hidden" name="logicType" value="<%= h(logicType) %>">
<input type="hidden" name="dataType" value="<%= h(dataType) %>">
<input type="hidden" name="uri" value="ecDTEGetTransferedDataListOfType">
<p>接收<%= toDept ? "部门" : "人" %>：
<% for (int i = 0; i < picked.size(); i++) { User u = userHelper.get((String) picked.get(i)); %>
<label><input type="checkbox" name="toUser" value="<%= h((String) picked.get(i)) %>" checked><%= u == null ? h((String) picked.get(i)) : u.getUserName() %></label>
<% } %></p>
<% if ("1".equals(logicType) && toDept) { %>
<p>上级部门：<% for (int i = 0; parentDepts != null && i < parentDepts.size(); i++) { User d = (User) parentDepts.get(i); if (picked.contains(d.getUserId())) continue; %>
<label><input type="checkbox" name="toUser" value="<%= text(d.getUserId()) %>"><%= text(d.getUserName()) %></label>
<% } %></p>
<% } else if ("1".equals(logicType)) {
	DataTransferTopUserTreeBean tree = new DataTransferTopUserTreeBean();
	tree.setTreeName(treeName);
	tree.setUserId(user.getUserId()); %>
<div>上级部门与上级用户：<%= tree.renderHTML(request) %></div>
<% } %>
<p>抄送邮件地址：<input type="text" name="toEmailAddr" value="<%= item == null ? "" : text(item.getToEmailAddr()) %>" size="40">（多个地址用逗号分隔）</p>
<p>标题：<input type="text" name="title" value="<%= text(title) %>" size="60"></p>
<p>优先级：<select name="prop_priority"><% for (int p = 1; p <= 3; p++) { %><option value="<%= p %>"<%= p == 2 ? " selected" : "" %>><%= EcPlatform.getTransferedDataPriorityName(String.valueOf(p)) %></option><% } %></select>
关键字：<input type="text" name="keyWord">　文号：<input type="text" name="fileNumber"></p>
<p>内容：<br><textarea name="content" rows="10" cols="70"><%= item == null ? "" : text(item.getContent()) %></textarea></p>
<% if (attachs != null && attachs.size() > 0) { %>
<p>原附件：<% for (int i = 0; i < attachs.size(); i++) { Attach a = (Attach) attachs.get(i); %>
<label><input type="checkbox" name="attachId" value="<%= text(a.getAttachId()) %>" checked><%= text(a.getFileName()) %></label>
<% } %></p>
<% } %>
<p>附件（依次填写）：<br>
<input type="file" name="fileName1"><br>
<input type="file" name="fileName2"><br>
<input type="file" name="fileName3"></p>
<p>正文文件：<input type="file" name="propfile_document"></p>
<p><input type="submit" value="发送"></p>
</form>
<ul>
<li><a href="ecDTEGetTransferedDataListOfType?logicType=<%= h(logicType) %>&dataType=<%= h(dataType) %>">已发送</a></li>
<li><a href="ecDTEHome">内部数据传输</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
