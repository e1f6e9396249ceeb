<%@ page contentType="text/html; charset=UTF-8" %><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>下载中心说明</title></head>
<body>
<h1>下载中心说明</h1>
<p>管理员按部门建立下载类型，在每个类型下上传文件；登录用户可下载附件目录中的文件。</p>
<p><a href="ecDownloadReadme.txt">纯文本说明</a></p>
</body>
</html>
