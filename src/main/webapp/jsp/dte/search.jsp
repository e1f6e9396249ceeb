<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 查询：box=in 在收到的数据中查询，box=out 在发出的数据中查询（某数据类型、某传输方式之内）
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	boolean in = "in".equals(request.getParameter("box"));
	String logicType = request.getParameter("logicType");
	String dataType = request.getParameter("dataType");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title><%= in ? "收件查询" : "发件查询" %></title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1><%= in ? "收件查询" : "发件查询" %></h1>
<form method="post" action="<%= in ? "ecDTEReceiverSearch" : "ecDTESenderSearch" %>" name="searchForm">
<input type="hidden" name="logicType" value="<%= h(logicType) %>">
<input type="hidden" name="dataType" value="<%= h(dataType) %>">
<% if (in) { %>
<p>发件人：<input type="text" name="senderName"></p>
<p>状态：<select name="status"><option value="*">全部</option><option value="0">未读</option><option value="1">已读</option></select></p>
<% } else { %>
<p>接收人：<input type="text" name="receiverName"></p>
<p>抄送邮件地址：<input type="text" name="toEmailAddr"></p>
<% } %>
<p>标题：<input type="text" name="title"></p>
<p>内容：<input type="text" name="content"></p>
<p>关键字：<input type="text" name="keyWord">　文号：<input type="text" name="fileNumber"></p>
<p>日期：从 <input type="text" name="dateFrom" size="10"> 到 <input type="text" name="dateTo" size="10">（格式 2024-01-31）</p>
<p>排序：<select name="sortField"><option value="">默认</option><option value="A.CREATED_DATE">时间</option><option value="A.TITLE">标题</option></select>
<select name="sortDirection"><option value=" DESC">降序</option><option value=" ASC">升序</option></select></p>
<p>每页条数：<input type="text" name="pageSize" size="4"></p>
<p><input type="submit" value="查询"></p>
</form>
<ul>
<li><a href="<%= in ? "ecDTEGetDataNeedManagementOfType" : "ecDTEGetTransferedDataListOfType" %>?logicType=<%= h(logicType) %>&dataType=<%= h(dataType) %>"><%= in ? "收件箱" : "已发送" %></a></li>
<li><a href="ecDTEHome">内部数据传输</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
