<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.User,com.ecommerce.data.DataType,com.ecommerce.helper.UserHelper,com.ecommerce.helper.DataTypeHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 外部人员（未登录）给本系统用户发送数据：地址由收件人提供（toUser、dataType、logicType），须填写验证码。
	// 经 helper 读出的文字已由数据层转义，原样输出；请求参数用 h() 转义
	String toUser = request.getParameter("toUser");
	String dataType = request.getParameter("dataType");
	String logicType = request.getParameter("logicType");
	User receiver = toUser == null || toUser.length() == 0 ? null : new UserHelper().get(toUser);
	DataType dt = dataType == null || dataType.length() == 0 ? null : new DataTypeHelper().get(dataType);
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>发送数据</title></head>
<body>
<h1>发送数据</h1>
<% if (receiver == null || receiver.getUserId() == null || dt == null || dt.getDtId() == null || dt.isToDept()) { %>
<p>请使用收件人提供的地址打开本页。</p>
<% } else { %>
<p>收件人：<%= text(receiver.getUserName()) %>　数据类型：<%= text(dt.getDtName()) %></p>
<form method="post" action="ecDTETransferDataValidate" name="dataForm" enctype="multipart/form-data">
<input type="hidden" name="toUser" value="<%= h(toUser) %>">
<input type="hidden" name="dataType" value="<%= h(dataType) %>">
<input type="hidden" name="logicType" value="<%= h(logicType == null || logicType.length() == 0 ? "1" : logicType) %>">
<input type="hidden" name="fromExternal" value="1">
<input type="hidden" name="uri" value="ecDTEExternalTransferPage">
<p>您的姓名：<input type="text" name="byC1"></p>
<p>您的邮件地址：<input type="text" name="byC2" size="40">（收件人回复时发往此地址）</p>
<p>标题：<input type="text" name="title" size="60"></p>
<p>内容：<br><textarea name="content" rows="10" cols="70"></textarea></p>
<p>附件（依次填写）：<br>
<input type="file" name="fileName1"><br>
<input type="file" name="fileName2"><br>
<input type="file" name="fileName3"></p>
<p>验证码：<input type="text" name="validateCode" size="6"> <img src="ecAdminValidateCode" alt="验证码"></p>
<p><input type="submit" value="发送"></p>
</form>
<% } %>
</body>
</html>
