<%@ page contentType="text/html;charset=UTF-8"%>404:${hh_error_msg}
