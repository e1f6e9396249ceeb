<%@ page contentType="text/html; charset=UTF-8" %><div class="top"><b>管理平台</b> | <a href="ecAdminHome">首页</a> | <a href="ecAdminLogout">退出</a></div>
