<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="com.hh.frame.web.WebUtil"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>HH示例</title></head>
<body>
	<img src="${path}/resource/img/hhlogo.png" alt="logo">
	<% String msg = WebUtil.getErrorMsg(request); %>
	<p style="color: red"><%= msg == null ? "" : msg %></p>
	<p><a href="${path}/login">登录</a> | <a href="${path}/item/list">物品列表</a></p>
</body>
</html>
