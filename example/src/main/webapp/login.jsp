<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>登录</title></head>
<body>
	<form method="post" action="${path}/item/user/login">
		用户名 <input name="name"> <button type="submit">登录</button>
	</form>
</body>
</html>
