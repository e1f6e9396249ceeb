<%@ page contentType="text/html; charset=UTF-8" import="com.ecommerce.data.SessionUser,com.ecommerce.coder.CodeGenerator" %><%@ include file="/WEB-INF/jspf/h.jspf" %><%!
	/** 上次输入的值（命令保存在 Session 的 code.* 中）。 */
	private static String last(HttpSession session, String name, String def) {
		Object o = session.getAttribute("code." + name);
		return o == null ? def : o.toString();
	}

	/** 选项为“1”时才打开的复选框。 */
	private static String checkbox(HttpSession session, String name, String label) {
		return "<label><input type=\"checkbox\" name=\"" + name + "\" value=\"1\"" + ("1".equals(last(session, name, "0")) ? " checked" : "")
				+ ">" + label + "</label>";
	}

	/** 不为“0”时都打开的选项。 */
	private static String yesNo(HttpSession session, String name, String label) {
		boolean on = !"0".equals(last(session, name, "1"));
		return label + "<select name=\"" + name + "\"><option value=\"1\"" + (on ? " selected" : "") + ">是</option><option value=\"0\""
				+ (on ? "" : " selected") + ">否</option></select>";
	}
%><%
	SessionUser user = (SessionUser) session.getAttribute("SuccessfullyAuthenticatedUser");
%><!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>代码生成器</title></head>
<body>
<jsp:include page="<%= user.getCurrentTemplate().getTopper() %>" />
<h1>代码生成器</h1>
<p>生成的文件写到：<%= h(new java.io.File(CodeGenerator.getOutputDir()).getAbsolutePath()) %>（src/main/java、src/test/java、src/main/webapp）</p>
<form method="post" action="ecCommonGenerateCode" name="codeForm">
<p>数据表名称：<input type="text" name="sourceTableName" value="<%= h(last(session, "sourceTableName", "")) %>"></p>
<p>数据类名：<input type="text" name="dataClassName" value="<%= h(last(session, "dataClassName", "")) %>"></p>
<p>显示名称：<input type="text" name="classShowName" value="<%= h(last(session, "classShowName", "")) %>"></p>
<p>包名：<input type="text" name="packageName" value="<%= h(last(session, "packageName", "com.example")) %>"></p>
<p>Oracle序列名：<input type="text" name="oracleSequenceName" value="<%= h(last(session, "oracleSequenceName", "")) %>"></p>
<p>数据库配置名称（空为 app.db）：<input type="text" name="dbConfName" value="<%= h(last(session, "dbConfName", "")) %>"></p>
<p>作者：<input type="text" name="author" value="<%= h(last(session, "author", user.getUserName())) %>"></p>
<p><%= yesNo(session, "genDataClass", "生成数据类") %> <%= yesNo(session, "genHelperClass", "生成辅助类") %>
<%= yesNo(session, "genCommandClass", "生成命令类") %> <%= yesNo(session, "genTestClass", "生成测试类") %>
<%= yesNo(session, "genJsp", "生成页面") %> <%= yesNo(session, "genMapping", "生成Mapping配置") %>
<%= yesNo(session, "keepManualCode", "保留手工编写的代码") %></p>
<p><%= checkbox(session, "backup", "备份原文件") %> <%= checkbox(session, "replaceExists", "替换已存在的命令类、测试类和页面") %>
<%= checkbox(session, "replaceMapping", "替换已存在的Mapping配置") %></p>
<p><%= checkbox(session, "treeObject", "树形结构") %> <%= checkbox(session, "multiDelete", "可删除多条") %>
<%= checkbox(session, "autoLog", "自动记录日志") %> <%= checkbox(session, "setAfterGet", "set方法紧跟get方法") %>
<%= checkbox(session, "forApp", "辅助类使用应用数据库配置") %> <%= checkbox(session, "useMongoDBFile", "文件存入文件库") %></p>
<p><input type="submit" value="生成代码"></p>
</form>
<jsp:include page="<%= user.getCurrentTemplate().getFooter() %>" />
</body>
</html>
