<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.apache.commons.lang3.StringEscapeUtils"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>404</title></head>
<body><p>页面不存在：<%= StringEscapeUtils.escapeHtml4(String.valueOf(request.getAttribute("hh_error_msg"))) %></p></body>
</html>
