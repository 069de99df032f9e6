<%@ page contentType="text/html;charset=UTF-8"%>500:${hh_error_msg}
