<%@ page contentType="text/html;charset=UTF-8" import="com.hh.frame.web.WebUtil"%>index:<%= WebUtil.getErrorMsg(request) %>
