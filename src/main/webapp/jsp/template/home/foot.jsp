<%@ page contentType="text/html; charset=UTF-8" %><div class="foot"><hr>管理平台</div>
