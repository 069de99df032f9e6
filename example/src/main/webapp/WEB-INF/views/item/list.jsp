<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.hh.example.action.Item,com.hh.frame.web.entity.PaginationList,org.apache.commons.lang3.StringEscapeUtils"%>
<% PaginationList<?> items = (PaginationList<?>) request.getAttribute("items"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>物品列表</title></head>
<body>
	<p>用户：${sessionScope.hh_session_user_info.userName}，共<%= items.getTotal() %>条</p>
	<table border="1">
		<tr><th>ID</th><th>名称</th><th>创建时间</th></tr>
		<% for (Object o : items.getList()) { Item item = (Item) o; %>
		<tr><td><%= item.getId() %></td><td><%= StringEscapeUtils.escapeHtml4(item.getName()) %></td><td><%= item.getCreated() %></td></tr>
		<% } %>
	</table>
	<form method="post" action="${path}/item/add">
		名称 <input name="name"> <button type="submit">添加</button>
	</form>
</body>
</html>
