<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.UserInfo,com.ecommerce.helper.UserInfoHelper" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	// 登录者本人的个人资料：已有记录时修改，否则添加
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	UserInfo d;
	try {
		d = new UserInfoHelper().getByUserId(user.getUserId());
	} catch (Exception e) {
		throw new ServletException(e);
	}
	boolean exists = d.getUiId() != null && d.getUiId().length() > 0;
	String[][] fields = {{"trueName", "真实姓名", d.getTrueName()}, {"sex", "性别", d.getSex()},
		{"identityCardId", "身份证号", d.getIdentityCardId()}, {"birthday", "出生日期", d.getBirthday()},
		{"email", "电子邮件", d.getEmail()}, {"fax", "传真", d.getFax()}, {"mobile", "手机", d.getMobile()},
		{"telephone", "电话", d.getTelephone()}, {"telHome", "家庭电话", d.getTelHome()},
		{"webSiteUrl", "个人主页", d.getWebSiteUrl()}, {"dutyName", "职务", d.getDutyName()}, {"zip", "邮编", d.getZip()},
		{"street", "地址", d.getStreet()}, {"description", "说明", d.getDescription()}};
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>个人资料</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>个人资料：<%= text(user.getUserName()) %></h1>
<form method="post" action="<%= exists ? "ecCommonUpdateUserBasicInfo" : "ecCommonAddUserBasicInfo" %>" name="userInfoForm">
<input type="hidden" name="userId" value="<%= text(user.getUserId()) %>">
<% if (exists) { %><input type="hidden" name="uiId" value="<%= text(d.getUiId()) %>"><% } %>
<% for (int i = 0; i < fields.length; i++) { %>
<p><%= fields[i][1] %>：<input type="text" name="<%= fields[i][0] %>" value="<%= text(fields[i][2]) %>"></p>
<% } %>
<p><input type="submit" value="<%= exists ? "保存" : "添加" %>"></p>
</form>
<p><a href="ecAdminHome">返回首页</a></p>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
