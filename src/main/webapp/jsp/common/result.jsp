<%@ page contentType="text/plain; charset=UTF-8" trimDirectiveWhitespaces="true" %>
result=<%= request.getAttribute("result") %>
<% if (request.getAttribute("msg") != null) { %>msg=<%= request.getAttribute("msg") %><% } %>
