<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.data.Role" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
	Role role = user.getCurrentRole();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>首页</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>欢迎，<%= text(user.getUserName()) %></h1>
<p>当前角色：<%= role == null ? "" : role.getRoleName() %></p>
<ul>
<li><a href="ecCommonSwitchUserRolePage">切换角色</a></li>
<li><a href="ecAdminShowOnlineUsers">在线用户</a></li>
<li><a href="ecAdminEventCategoryManagement">事件分类管理</a></li>
<li><a href="ecAdminALMShowPageSettings">访问页面管理</a></li>
<li><a href="ecAdminALMSearchLogsPage">审计日志查询</a></li>
<li><a href="ecAdminSystemConfigPage">系统配置</a></li>
<li><a href="ecAdminSystemObject">系统对象</a></li>
<li><a href="ecAdminSystemOnlineUser">在线用户（系统管理）</a></li>
<li><a href="ecAdminSystemRequestQueue">请求队列</a></li>
<li><a href="ecIDPNewsManagement">新闻管理</a></li>
<li><a href="ecIDPNewsCategoryManagement">新闻类别管理</a></li>
<li><a href="ecIDPNewsSearchPage">新闻查询</a></li>
<li><a href="ecDTMGetAll">下载中心管理</a></li>
<li><a href="ecDTEHome">内部数据传输</a></li>
<li><a href="ecDTEDataTypeManagement">数据类型管理</a></li>
<li><a href="ecBrowseJsp/">浏览页面目录</a></li>
<li><a href="../browse/">下载中心说明（公开）</a></li>
<li><a href="ecAdminUserManagement">用户管理</a></li>
<li><a href="ecAdminDeptManagement">部门管理</a></li>
<li><a href="ecAdminDeptUserManagement">部门用户管理</a></li>
<li><a href="ecAdminUTUserTreeList">用户关系树</a></li>
<li><a href="ecAdminRoleManagement">角色管理</a></li>
<li><a href="ecAdminRMShowRolesWithApp">角色与应用一览</a></li>
<li><a href="ecAdminAppManagement">应用管理</a></li>
<li><a href="ecAdminTemplateManagement">页面模板管理</a></li>
<li><a href="ecCommonChangeUserPasswordPage">修改密码</a></li>
<li><a href="ecCommonShowUserBasicInfo">个人资料</a></li>
<li><a href="ecCommonShowUserDefault?userId=<%= text(user.getUserId()) %>">默认设置</a></li>
<li><a href="ecCommonSwitchUserPage">切换用户</a></li>
<li><a href="ecCommonAreaShowProvince">地区</a></li>
<li><a href="ecNEUMgt">外部邮件地址</a></li>
<li><a href="ecNWTMgt">职业工种</a></li>
<li><a href="ecTxbMgt">通讯簿</a></li>
<li><a href="ecTxbGroupMgt">通讯组管理</a></li>
<li><a href="ecCommonCodeGenerator">代码生成器</a></li>
<li><a href="ecDFSBrowse/">文件库</a></li>
<li><a href="ecNetPayPage">在线支付</a></li>
<li><a href="ecTransactionsList">交易记录</a></li>
<li><a href="ecAdminLogout">退出</a></li>
</ul>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
