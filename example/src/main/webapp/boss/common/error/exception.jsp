<%@ page contentType="text/plain; charset=utf-8" %><%= request.getAttribute("error_name") %>: <%= request.getAttribute("error_message") %>
