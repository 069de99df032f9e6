<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="org.apache.commons.lang3.StringEscapeUtils"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>500</title></head>
<body><p>内部错误</p><pre><%= StringEscapeUtils.escapeHtml4(String.valueOf(request.getAttribute("hh_error_msg"))) %></pre></body>
</html>
