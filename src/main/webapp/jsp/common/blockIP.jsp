<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>拒绝访问</title></head>
<body>
<p class="msg">您的IP地址<%= request.getRemoteAddr() %>已被屏蔽，不能登录本系统，请联系系统管理员。</p>
</body>
</html>
