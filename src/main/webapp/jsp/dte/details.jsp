<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration,java.util.Hashtable,java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.data.DataType,com.ecommerce.data.TransferedData,com.ecommerce.data.TransferToUser,com.ecommerce.data.Attach,com.ecommerce.helper.UserHelper,com.ecommerce.helper.DataTypeHelper,com.ecommerce.util.EcPlatform" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 一条数据：box=in 收件人查看（打开即标为已读），box=out 发件人查看；附件下载、回复、转发、归档、删除、导出。
	// 经 helper 读出的文字已由数据层转义，原样输出
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	boolean in = "in".equals(request.getParameter("box"));
	TransferedData item = (TransferedData) request.getAttribute("item");
	List attachs = (List) request.getAttribute("attachs");
	List receivers = (List) request.getAttribute("receivers");
	String archiveTime = (String) request.getAttribute("archiveTime");
	boolean archived = archiveTime != null && archiveTime.length() > 0;
	String id = item.getTdId();
	DataType dt = new DataTypeHelper().get(item.getDataType());
	UserHelper userHelper = new UserHelper();
	String from;
	if ("-999".equals(item.getFromUser())) {
		from = item.getByC1() + " &lt;" + item.getByC2() + "&gt;（外部）";
	} else {
		User u = userHelper.get(item.getFromUser());
		from = u == null ? item.getFromUser() : u.getUserName();
	}
	String list = in ? "ecDTEGetDataNeedManagementOfType" : "ecDTEGetTransferedDataListOfType";
	String back = "logicType=" + text(item.getLogicType()) + "&dataType=" + text(item.getDataType());
	int mailType = archived ? 3 : (in ? 1 : 2);
	Hashtable props = item.getProp();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= text(item.getTitle()) %></title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1><%= text(item.getTitle()) %></h1>
<p>发件人：<%= from %>　时间：<%= text(item.getCreatedDate()) %>　数据类型：<%= text(dt.getDtName()) %></p>
<% if (item.getToEmailAddr() != null && item.getToEmailAddr().length() > 0) { %><p>抄送邮件地址：<%= text(item.getToEmailAddr()) %></p><% } %>
<% if (item.getApproveStatus() != null && item.getApproveStatus().length() > 0) { %><p>审批状态：<%= EcPlatform.getTransferedDataApproveStatusName(item.getApproveStatus()) %></p><% } %>
<% if (item.getProp("priority").length() > 0) { %><p>优先级：<%= EcPlatform.getTransferedDataPriorityName(item.getProp("priority")) %></p><% } %>
<% if (item.getKeyWord() != null && item.getKeyWord().length() > 0) { %><p>关键字：<%= text(item.getKeyWord()) %></p><% } %>
<% if (item.getFileNumber() != null && item.getFileNumber().length() > 0) { %><p>文号：<%= text(item.getFileNumber()) %></p><% } %>
<% for (Enumeration e = props.keys(); e.hasMoreElements();) { String name = (String) e.nextElement(); if ("priority".equals(name)) continue; %>
<p><%= name %>：<%= text(item.getProp(name)) %></p>
<% } %>
<% if (archived) { %><p>已于 <%= archiveTime %> 归档</p><% } %>
<pre><%= text(item.getContent()) %></pre>
<h2>附件</h2>
<ul>
<% for (int i = 0; attachs != null && i < attachs.size(); i++) { Attach a = (Attach) attachs.get(i); %>
<li><a href="<%= in ? "ecDTEReceiverDownloadDataFile" : "ecDTEDownloadDataFile" %>?attachId=<%= text(a.getAttachId()) %>"><%= text(a.getFileName()) %></a></li>
<% } %>
</ul>
<h2>接收<%= dt.isToDept() ? "部门" : "人" %></h2>
<table border="1">
<tr><th>名称</th><th>状态</th><% if (!in) { %><th>下载</th><% } %></tr>
<% for (int i = 0; receivers != null && i < receivers.size(); i++) { TransferToUser tu = (TransferToUser) receivers.get(i); User r = userHelper.get(tu.getToUser()); %>
<tr><td><%= r == null ? tu.getToUser() : r.getUserName() %></td><td><%= "1".equals(tu.getDelFlag()) ? "已删除" : ("1".equals(tu.getReadFlag()) ? "已读" : "未读") %></td>
<% if (!in) { %><td><a href="ecDTEOwnerHistoryList?tdId=<%= text(id) %>&ownerId=<%= text(tu.getToUser()) %>">下载记录</a></td><% } %></tr>
<% } %>
</table>
<form method="post" action="ecDTEArchive" name="itemForm">
<input type="hidden" name="itemId" value="<%= text(id) %>">
<input type="hidden" name="mailType" value="<%= mailType %>">
<input type="hidden" name="logicType" value="<%= text(item.getLogicType()) %>">
<input type="hidden" name="dataType" value="<%= text(item.getDataType()) %>">
<input type="hidden" name="uri" value="<%= list %>">
<p><input type="submit" value="<%= archived ? "取消归档" : "归档" %>">
<input type="submit" value="删除" formaction="<%= in ? "ecDTEDeleteTo" : "ecDTEDeleteFrom" %>">
<% if (!in) { %><input type="submit" value="彻底删除（收件人处也删除）" formaction="ecDTEDelete"><% } %>
<input type="submit" value="导出为 .eml" formaction="ecDTEExport"></p>
</form>
<ul>
<% if (in) { %><li><a href="ecDTEReply?itemId=<%= text(id) %>">回复</a></li>
<li><a href="ecDTEReplyAll?itemId=<%= text(id) %>">全部回复</a></li><% } %>
<li><a href="ecDTEForward?itemId=<%= text(id) %>">转发</a></li>
<% if (!in) { %><li><a href="ecDTEItemHistoryList?itemId=<%= text(id) %>">附件下载记录</a></li><% } %>
<li><a href="<%= list %>?<%= back %>"><%= in ? "收件箱" : "已发送" %></a></li>
<li><a href="ecDTEHome">内部数据传输</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
