<%@ page contentType="text/html; charset=UTF-8" %><% request.setAttribute("withCode", Boolean.TRUE); %><%@ include file="login.jsp" %>
