<#-- 详细页模板：显示一条数据，可修改。 -->
<#assign upload = hasFileCol || hasBinaryCol>
<#assign keyField = firstField>
<%@ page contentType="text/html; charset=UTF-8" import="${packageName}.data.${dataClassName}" %><%!
	private static String h(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><%
	${dataClassName} item = (${dataClassName}) request.getAttribute("item");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${classShowName}</title></head>
<body>
<h1>${classShowName}</h1>
<% if (item == null) { %>
<p class="msg">数据不存在！</p>
<% } else {
	String itemID = h(item.get${keyField.methodName}()); %>
<form method="post" action="ec${dataClassName}Update"<#if upload> enctype="multipart/form-data"</#if>>
<input type="hidden" name="${keyField.lowerCaseColName}" value="<%= itemID %>">
<p>${keyField.colName}：<%= itemID %></p>
<#list allField as f><#if (f.index > 1)>
<#if f.isCreateTimeCol() || f.isLastModifyedByCol() || f.isLastModifyedDateCol()>
<p>${f.colName}：<%= h(item.get${f.methodName}()) %></p>
<#elseif f.isBinaryCol()>
<p>${f.colName}：<% if (item.is${f.upperCaseColName}Exists()) { %><a href="ec${dataClassName}Download${f.upperCaseColName}?itemID=<%= itemID %>">下载</a><% } %>
<input type="file" name="${f.lowerCaseColName}"></p>
<#elseif f.isFileCol()>
<p>${f.colName}：<% if (item.get${f.methodName}() != null && item.get${f.methodName}().length() > 0) { %><a href="ec${dataClassName}Download${f.upperCaseColName}?itemID=<%= itemID %>">下载</a><% } %>
<input type="file" name="${f.lowerCaseColName}"></p>
<#elseif f.isClobCol()>
<p>${f.colName}：<textarea name="${f.lowerCaseColName}"><%= h(item.get${f.methodName}()) %></textarea></p>
<#else>
<p>${f.colName}：<input type="text" name="${f.lowerCaseColName}" value="<%= h(item.get${f.methodName}()) %>"></p>
</#if>
</#if></#list>
<p><input type="submit" value="修改"></p>
</form>
<form method="post" action="ec${dataClassName}Del">
<input type="hidden" name="itemID" value="<%= itemID %>">
<p><input type="submit" value="删除"></p>
</form>
<% } %>
<p><a href="ec${dataClassName}List">返回列表</a></p>
</body>
</html>
