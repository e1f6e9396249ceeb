<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.ecommerce.data.SessionUser,com.ecommerce.data.User,com.ecommerce.data.DataType,com.ecommerce.data.TransferedData,com.ecommerce.data.TransferToUser,com.ecommerce.helper.UserHelper,com.ecommerce.helper.DataTypeHelper,com.ecommerce.helper.TransferToUserHelper,com.ecommerce.util.Paging" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 信箱：mailType 0 新数据，1 收件箱，2 已发送，3 归档；box=in/out 为收件、发件查询的结果（分页在 Session 里）。
	// 经 helper 读出的文字已由数据层转义，原样输出；请求参数用 h() 转义
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	String box = request.getParameter("box");
	boolean search = box != null;
	Paging paging = search ? (Paging) session.getAttribute("in".equals(box) ? "DTEReceiverSearchPaging" : "DTESenderSearchPaging")
		: (Paging) request.getAttribute("paging");
	int mailType = search ? ("in".equals(box) ? 1 : 2) : Integer.parseInt(request.getParameter("mailType"));
	String logicType = request.getParameter("logicType");
	String dataType = request.getParameter("dataType");
	String self = ((String) request.getAttribute("CS.cc")).substring(1);
	String[] boxNames = {"新数据", "收件箱", "已发送", "归档"};
	String[] listKeys = {"ecDTEGetDataNew", "ecDTEGetDataNeedManagementOfType", "ecDTEGetTransferedDataListOfType", "ecDTEGetDataArchiveOfType"};
	DataType dt = dataType == null || dataType.length() == 0 ? null : new DataTypeHelper().get(dataType);
	// 发往部门的数据由部门接收
	String receiverId = dt != null && dt.isToDept() ? ((User) user).getDeptId() : user.getUserId();
	String pageLink = search ? ("in".equals(box) ? "ecDTEReceiverSearchResults" : "ecDTESenderSearchResults") + "?logicType=" + h(logicType) + "&dataType=" + h(dataType) + "&reqPage="
		: self + "?logicType=" + h(logicType) + "&dataType=" + h(dataType) + "&mailType=" + mailType + "&reqPage=";
	List items = paging == null ? null : paging.getItems();
	UserHelper userHelper = new UserHelper();
	TransferToUserHelper tuHelper = new TransferToUserHelper();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= search ? "查询结果" : boxNames[mailType] %></title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1><%= search ? ("in".equals(box) ? "收件查询结果" : "发件查询结果") : boxNames[mailType] %><%= dt == null ? "" : "：" + dt.getDtName() %></h1>
<% if (paging == null) { %><p>没有查询结果，请重新查询。</p><% } else { %>
<p>共 <%= paging.getTotalItemsCount() %> 条，第 <%= paging.getCurPage() %>/<%= paging.getMaxPage() %> 页</p>
<form method="post" action="ecDTEArchive" name="listForm">
<input type="hidden" name="mailType" value="<%= mailType %>">
<input type="hidden" name="logicType" value="<%= h(logicType) %>">
<input type="hidden" name="dataType" value="<%= h(dataType) %>">
<input type="hidden" name="uri" value="<%= listKeys[mailType] %>">
<table border="1">
<tr><th>选择</th><th>标题</th><th>发件人</th><th>时间</th><th>状态</th></tr>
<% for (int i = 0; items != null && i < items.size(); i++) {
	TransferedData d = (TransferedData) items.get(i);
	boolean mine = user.getUserId().equals(d.getFromUser());
	boolean asSender = mailType == 2 || (mailType == 3 && mine);
	String from;
	if ("-999".equals(d.getFromUser())) {
		from = d.getByC1() + "（外部）";
	} else {
		User u = userHelper.get(d.getFromUser());
		from = u == null ? d.getFromUser() : u.getUserName();
	}
	String state;
	if (asSender) {
		int all = tuHelper.getReceivers(d.getTdId()).size();
		state = "已读 " + tuHelper.getReadReceiverNumber(d.getTdId()) + "/" + all;
	} else {
		TransferToUser tu = tuHelper.get(d.getTdId(), receiverId);
		state = tu != null && "1".equals(tu.getReadFlag()) ? "已读" : "未读";
	} %>
<tr><td><input type="checkbox" name="itemId" value="<%= text(d.getTdId()) %>"></td>
<td><a href="<%= asSender ? "ecDTESenderShowDetails" : "ecDTEReceiverShowDetails" %>?itemId=<%= text(d.getTdId()) %>"><%= text(d.getTitle()) %></a></td>
<td><%= from %></td><td><%= text(d.getCreatedDate()) %></td><td><%= state %></td></tr>
<% } %>
</table>
<% if (dt != null && mailType != 0) { %>
<p><input type="checkbox" name="archiveAll" value="true">对本信箱的全部数据
<input type="submit" value="<%= mailType == 3 ? "取消归档" : "归档" %>">
<% if (mailType != 3) { %><input type="submit" value="删除" formaction="<%= mailType == 1 ? "ecDTEDeleteTo" : "ecDTEDeleteFrom" %>"><% } %></p>
<p>导出：<select name="withAttach"><option value="true">含附件</option><option value="false">不含附件</option></select>
文件名：<select name="fileNameType"><option value="1">按标题</option><option value="2">按时间</option></select>
<input type="checkbox" name="exportAll" value="true">导出本信箱的全部数据
<input type="submit" value="导出" formaction="ecDTEExport">（一条为 .eml 文件，多条为 zip）</p>
<% } %>
</form>
<p>页：<% for (int p = 1; p <= paging.getMaxPage(); p++) { %> <a href="<%= pageLink + p %>"><%= p %></a><% } %></p>
<% } %>
<ul>
<% if (dt != null) { %>
<li><a href="ecDTEDataTransferPage?logicType=<%= h(logicType) %>&dataType=<%= h(dataType) %>">写新数据</a></li>
<% for (int m = 1; m < listKeys.length; m++) { %><li><a href="<%= listKeys[m] %>?logicType=<%= h(logicType) %>&dataType=<%= h(dataType) %>"><%= boxNames[m] %></a></li><% } %>
<li><a href="ecDTEReceiverSearchPage?logicType=<%= h(logicType) %>&dataType=<%= h(dataType) %>">收件查询</a></li>
<li><a href="ecDTESenderSearchPage?logicType=<%= h(logicType) %>&dataType=<%= h(dataType) %>">发件查询</a></li>
<% } %>
<li><a href="ecDTEHome">内部数据传输</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
