<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<%-- 首次运行的jdbc配置页面：提交到/configJdbc，成功后回到首页继续初始化 --%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>数据库配置</title>
</head>
<body>
	<img src="${pageContext.request.contextPath}/resource/img/hhlogo.png" alt="logo">
	<h3>数据库配置：${jdbcId}</h3>
	<form id="jdbcForm">
		<input type="hidden" name="jdbcId" value="${jdbcId}">
		<p>数据库URL <input name="db_url" size="50" value="jdbc:postgresql://localhost:5432/"></p>
		<p>Schema <input name="db_schema"></p>
		<p>用户名 <input name="db_user"></p>
		<p>密码 <input name="db_pwd" type="password"></p>
		<p>连接池大小 <input name="maxPoolSize" value="5"></p>
		<p><button type="submit">保存</button> <span id="msg"></span></p>
	</form>
	<script>
		var base = '${pageContext.request.contextPath}';
		document.getElementById('jdbcForm').onsubmit = function() {
			var xhr = new XMLHttpRequest();
			xhr.open('POST', base + '/configJdbc');
			xhr.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
			xhr.setRequestHeader('X-Requested-With', 'XMLHttpRequest');
			xhr.onload = function() {
				var result = JSON.parse(xhr.responseText);
				document.getElementById('msg').textContent = result.msg;
				if (result.code == 0) {
					location.href = base + '/';
				}
			};
			xhr.send(new URLSearchParams(new FormData(this)).toString());
			return false;
		};
	</script>
</body>
</html>
