<#-- 列表页模板：查询表单、分页列表（可删除、查看）和添加表单。 -->
<#assign upload = hasFileCol || hasBinaryCol>
<#assign keyField = firstField>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.List,com.business.b2c.util.PageInfo,${packageName}.data.${dataClassName}" %><%!
	private static String h(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%><%
	PageInfo pageInfo = (PageInfo) request.getAttribute("pageInfo");
	List rows = pageInfo == null ? null : pageInfo.getData();
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${classShowName}</title></head>
<body>
<h1>${classShowName}</h1>
<form method="get" action="ec${dataClassName}Search">
<#list allField as f><#if f.canSearch()>
<p>${f.colName}：<input type="text" name="${f.lowerCaseColName}" value="<%= h(request.getParameter("${f.lowerCaseColName}")) %>"></p>
</#if></#list>
<p><input type="submit" value="查询"></p>
</form>
<form method="post" action="ec${dataClassName}Del">
<table>
<tr><th></th><#list allField as f><th>${f.colName}</th></#list><th></th></tr>
<% for (int i = 0; rows != null && i < rows.size(); i++) {
	${dataClassName} item = (${dataClassName}) rows.get(i);
	String itemID = h(item.get${keyField.methodName}()); %>
<tr><td><input type="<#if multiDelete>checkbox<#else>radio</#if>" name="itemID" value="<%= itemID %>"></td>
<#list allField as f>
<#if f.isBinaryCol()>
<td><% if (item.is${f.upperCaseColName}Exists()) { %><a href="ec${dataClassName}Download${f.upperCaseColName}?itemID=<%= itemID %>">下载</a><% } %></td>
<#elseif f.isFileCol()>
<td><% if (item.get${f.methodName}() != null && item.get${f.methodName}().length() > 0) { %><a href="ec${dataClassName}Download${f.upperCaseColName}?itemID=<%= itemID %>">下载</a><% } %></td>
<#else>
<td><%= h(item.get${f.methodName}()) %></td>
</#if>
</#list>
<td><a href="ec${dataClassName}Detail?itemID=<%= itemID %>">查看</a></td></tr>
<% } %>
</table>
<% if (pageInfo != null) { %>
<p>共<%= pageInfo.getTotal() %>条，第<%= pageInfo.getCurrentPage() %>页
<a href="ec${dataClassName}List?page=<%= pageInfo.getCurrentPage() - 1 %>">上一页</a>
<a href="ec${dataClassName}List?page=<%= pageInfo.getCurrentPage() + 1 %>">下一页</a></p>
<% } %>
<p><input type="submit" value="删除"></p>
</form>
<h2>添加</h2>
<form method="post" action="ec${dataClassName}Add"<#if upload> enctype="multipart/form-data"</#if>>
<#list allField as f><#if (f.index > 1) && !f.isCreateTimeCol() && !f.isLastModifyedByCol() && !f.isLastModifyedDateCol()>
<#if f.isBinaryCol() || f.isFileCol()>
<p>${f.colName}：<input type="file" name="${f.lowerCaseColName}"></p>
<#elseif f.isClobCol()>
<p>${f.colName}：<textarea name="${f.lowerCaseColName}"></textarea></p>
<#else>
<p>${f.colName}：<input type="text" name="${f.lowerCaseColName}"></p>
</#if>
</#if></#list>
<p><input type="submit" value="添加"></p>
</form>
</body>
</html>
