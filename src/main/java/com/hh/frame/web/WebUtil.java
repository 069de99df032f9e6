/*
 * Static helpers shared by request handlers: reading request parameters (re-decoding GET values
 * from ISO-8859-1 to UTF-8), keeping the logged-in user in the session under one fixed key,
 * building a Pagination from paging parameters, and writing AjaxResult objects back as JSON text.
 * getParam, getAllParams and getParamsToBean all apply the same GET decoding through
 * getParamsForGet. Every writeSuccResult, writeErrorResult and writeResult call goes through
 * JsonUtil.objToJson and then writeText. writeText closes the response writer, so only one write
 * should happen per response.
 */
package com.hh.frame.web;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.hh.frame.common.util.db.RowBean;
import com.hh.frame.web.core.SessionUsr;
import com.hh.frame.web.entity.AjaxResult;
import com.hh.frame.web.entity.Pagination;
import com.hh.frame.web.entity.PaginationList;
import com.hh.frame.web.entity.UserInfo;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.exception.BaseRunException;
import com.hh.frame.web.util.JsonUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/**
 * 这个类是一组用于web开发的静态方法集合
 * 包括session操作, 应答数据操作等
 */
public class WebUtil {
	/**
	 * 映射到参数中的key, 用来获取错误类型
	 */
	private static final String HH_ERROR_CODE_KEY = "hh_error_code";
	/**
	 * 映射到session中的key, 用来取出用户信息
	 */
	private static final String HH_SESSION_USER_INFO_KEY = "hh_session_user_info";
	/**
	 * Reads hh_error_code through getParamInt, so a missing, negative or non-digit value gives
	 * null. The codes 1, 2 and 3 map to the not-logged-in, no-permission and direct-JSP-request
	 * messages, and any other number, e.g. 7, maps to the unknown-error message.
	 */
	public static String getErrorMsg(HttpServletRequest request){
		Integer code = getParamInt(request, HH_ERROR_CODE_KEY);
		if(code == null) {
			return null;
		}
		if(code == 1) {
			return "未登录或者登录已经超时，请重新登录";
		}else if(code == 2) {
			return "您没有该请求的访问权限";
		}else if(code == 3) {
			return "不能直接请求jsp页面, 跳转到首页";
		}
		return "未知错误";
	}
	
	/**
	 * UserInfo and SessionUsr are stored under the same session key, so setUserInfo and
	 * setSessionUsr replace each other's value and the getters cast whatever is stored;
	 * request.getSession() creates a session when none exists yet.
	 */
	public static UserInfo getUserInfo(HttpServletRequest request){
		return (UserInfo)request.getSession().getAttribute(HH_SESSION_USER_INFO_KEY);
	}
	
	public static UserInfo getUserInfo(HttpSession session){
		return (UserInfo)session.getAttribute(HH_SESSION_USER_INFO_KEY);
	}
	
	public static SessionUsr getSessionUsr(HttpServletRequest request){
		return (SessionUsr)request.getSession().getAttribute(HH_SESSION_USER_INFO_KEY);
	}
	
	public static void setSessionUsr(HttpServletRequest request, SessionUsr sessionUsr){		
		 request.getSession().setAttribute(HH_SESSION_USER_INFO_KEY, sessionUsr); 
	}
	
	public static void setUserInfo(HttpServletRequest request,UserInfo userInfo){		
		 request.getSession().setAttribute(HH_SESSION_USER_INFO_KEY, userInfo); 
	}	
	
	public static void removeUserInfo(HttpServletRequest request){
		request.getSession().removeAttribute(HH_SESSION_USER_INFO_KEY);
	}
		
	/**
	 * Finds the session through SessionReqId by its numeric id and returns the literal text "null"
	 * when either the session or its user attribute is absent; otherwise the stored value is cast
	 * to UserInfo.
	 */
	public static String getUserNameBySessId(int sesId){
		SessionReqId sessionContext = SessionReqId.getInstance();
		HttpSession session = sessionContext.getSession(sesId);
		if(session==null){
			return "null";
		}
		Object obj = session.getAttribute(HH_SESSION_USER_INFO_KEY);
		if(obj==null){
			return "null";
		}
		return ((UserInfo)obj).getUserName();
	}
	
	
	/**
	 * Only non-blank values of GET requests are re-decoded; POST values and blank values come back
	 * unchanged, and null means the parameter is absent.
	 */
	public static String getParam(HttpServletRequest request, String key){
		String parameter=request.getParameter(key);
		if(StringUtils.isNotBlank(parameter)) {
			String method = request.getMethod();	
			if(method.equalsIgnoreCase("GET")) {
				parameter = getParamsForGet(parameter);
			}
		}
		return parameter;
	}

	public static Integer getParamInt(HttpServletRequest request, String key){
		String param=request.getParameter(key);
		// Accepts only unsigned digits, so "-5" or "12a" give null; a digit string beyond
		// Integer.MAX_VALUE, e.g. "3000000000", passes the pattern and makes parseInt throw
		// NumberFormatException.
		if (StringUtils.isNotBlank(param) && param.matches("\\d+")) {
			return Integer.parseInt(param);
		}
		return null;
	}
	/**
	 * 获得所有入参, set将存在相同参数名称都覆盖
	 * @param request
	 * @return
	 */
	public static Map<String, String> getAllParams(HttpServletRequest request) {
		Map<String, String> map = new HashMap<String, String>();
		Enumeration<String> e=request.getParameterNames();
		String method = request.getMethod();
		boolean isGet = method.equalsIgnoreCase("GET");	
		while(e.hasMoreElements()){
			String key = e.nextElement();
			// getParameter returns only the first value of a repeated name, so later values for
			// that name are dropped.
			String parameter=request.getParameter(key);	
			if(isGet){
				parameter =getParamsForGet(parameter);					
			}
			map.put(key, parameter);		
		}
		return map;
	}

	/**
	 * 将按ISO-8859-1解码的GET参数重新按UTF-8解码
	 */
	private static String getParamsForGet(String parameter) {
		if(StringUtils.isNotBlank(parameter)){
			try {
				// ISO-8859-1 maps each char back to exactly one byte, so this recovers the raw
				// query bytes that the container decoded as ISO-8859-1 and reads them again as
				// UTF-8.
				parameter = new String(parameter.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new BaseRunException(e);//固定的UTF-8转换, 不会出
			}
		}
		return parameter;
	}
	
	/**
	 * 将http请求中的参数存放至数据对象
	 * @param request
	 * @param clazz
	 * @return
	 * @throws BaseException
	 */
	public static <T extends RowBean> T getParamsToBean(HttpServletRequest request, Class<T> clazz) throws BaseException{
		Enumeration<String> en = request.getParameterNames();

		T bean;
		try {
			// Needs an accessible no-argument constructor; any failure is wrapped in a
			// BaseException that carries the class name.
			bean = clazz.newInstance();
		} catch (Exception e) {
			throw new BaseException("%s反射实例化对象失败",e,clazz.getName());
		}	
		while(en.hasMoreElements()){
			String key = en.nextElement();
			String parameter=getParam(request, key);			
			// Blank values are skipped, so the bean keeps whatever it held after construction; the
			// values have already gone through getParam's GET decoding.
			if(StringUtils.isNotBlank(parameter)){
				bean.setValue(key,parameter);
			}
		}
		
		return bean;
	}
	
	/**
	 * 根据http请求的参数生成分页对象
	 * @param request
	 */
	public static Pagination getPagination(HttpServletRequest request){
		// pageSize takes precedence over limit, and pageNum over page; the branches below choose
		// by which of the two resolved values exist.
		String ps = request.getParameter("pageSize");
		if (StringUtils.isBlank(ps)) {
			ps = request.getParameter("limit");
		}
		String pn = request.getParameter("pageNum");
		if (StringUtils.isBlank(pn)) {
			pn = request.getParameter("page");
		}
				
		if(StringUtils.isAllBlank(ps, pn)){//2个都没有
			return new Pagination();
		}
		
		if(StringUtils.isBlank(ps) && StringUtils.isNotBlank(pn)){//pageSize没有, pageNum有
			// Non-numeric text makes parseInt throw NumberFormatException here and in the branches
			// below; zero or negative page numbers are raised to 1.
			int pageNum = Integer.parseInt(pn);
			if (pageNum <= 0) {
				pageNum = 1;
			}
			return new Pagination(pageNum);
		}
		
		if(StringUtils.isNoneBlank(ps, pn)){//2个都有
			// Example: limit=10&page=3 yields Pagination(10, 3); pageSize=0&pageNum=-2 yields
			// Pagination(20, 1).
			int pageSize = Integer.parseInt(ps);
			int pageNum = Integer.parseInt(pn);
			if (pageSize < 1) {
				pageSize = 20;
			}
			if (pageNum <= 0) {
				pageNum = 1;
			}
			return new Pagination(pageSize, pageNum);
		}
		//剩下的就是pageNum没有, pageSize有
		
		int pageSize = Integer.parseInt(ps);
		return new Pagination(pageSize, 1);//pageNum恒为1
	}

	
//---------------------------------------------------------------------------------------------------	
	/**
	 * 成功时的写会机制
	 * @param response
	 * @throws BaseException 
	 */
	public static void writeSuccResult(HttpServletResponse response) throws BaseException{
		// Each writer below builds an AjaxResult, serializes it with JsonUtil.objToJson and hands
		// the text to writeText; a JsonProcessingException becomes a BaseException before anything
		// is written.
		AjaxResult ar=new AjaxResult();		
		String json;
		try {
			json = JsonUtil.objToJson(ar);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
		writeText(response, json);
	}
	
	public static void writeSuccResult(HttpServletResponse response,String message) throws BaseException{
		AjaxResult ar=new AjaxResult(message);		
		String json;
		try {
			json = JsonUtil.objToJson(ar);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
		writeText(response, json);
	}
	
	/**
	 * A String argument binds to the message overload instead, because Java picks the most
	 * specific overload; here the message is null and the object becomes the data.
	 */
	public static void writeSuccResult(HttpServletResponse response,Object data) throws BaseException{		
		AjaxResult ar=new AjaxResult(null,data);		
		String json;
		try {
			json = JsonUtil.objToJson(ar);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}		
		writeText(response, json);
	}
	
	public static void writeSuccResult(HttpServletResponse response,String message,Object data) throws BaseException{
		AjaxResult ar=new AjaxResult(message,data);		
		String json;
		try {
			json = JsonUtil.objToJson(ar);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
		writeText(response, json);
	}
	
	public static void writeSuccResult(HttpServletResponse response,String message,PaginationList<?> pList) throws BaseException{		
		// A non-null list sends its rows and its total together; a null list falls back to the
		// message-only overload with the text 无结果！ (no results).
		if(pList!=null){
			AjaxResult ar=new AjaxResult(message,pList.getList(),pList.getTotal());		
			String json;
			try {
				json = JsonUtil.objToJson(ar);
			} catch (JsonProcessingException e) {
				throw new BaseException(e);
			}
			writeText(response, json);
		}else{
			writeSuccResult(response,"无结果！");
		}
	}
	
	public static void writeSuccResult(HttpServletResponse response,PaginationList<?> pList) throws BaseException{		
		// The null message is passed alongside a PaginationList, so this resolves to the
		// PaginationList overload above rather than the Object one.
		writeSuccResult(response, null, pList);
	}
	
//---------------------------------------------------------------------------------------------------	
	
	/**
	 * 统一错误机制
	 * @param response
	 * @param message
	 * @throws BaseException 
	 */
	public static void writeErrorResult(HttpServletResponse response,String message) throws BaseException{	
		// Uses the three-argument constructor with 1 first and no data, whereas the success
		// writers pass only a message, data or a total.
		AjaxResult ar=new AjaxResult(1,message,null);
		String json;
		try {
			json = JsonUtil.objToJson(ar);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
		writeText(response, json);
	}
//---------------------------------------------------------------------------------------------------	
	/**
	 * 写出指定的结果
	 * @param response
	 * @param result
	 * @throws BaseException 
	 */
	public static void writeResult(HttpServletResponse response,AjaxResult result) throws BaseException{
		String json;
		try {
			json = JsonUtil.objToJson(result);
		} catch (JsonProcessingException e) {
			throw new BaseException(e);
		}
		writeText(response, json);
	}
	
	/**
	 * 写出http结果, 仅仅为text, 其他格式小心使用
	 * @param response
	 * @param text
	 * @throws BaseException 
	 */
	private static void writeText(HttpServletResponse response,String text) throws BaseException{
		// The content type and charset must be set before getWriter, because the writer's encoding
		// is fixed when it is obtained. Closing the writer in finally commits the response, so
		// later writes are lost.
		response.setContentType("text/plain;charset=UTF-8");
		PrintWriter out = null;
		try {
			out = response.getWriter();
			out.write(text);
		} catch (IOException e) {
			throw new BaseException("HTTP响应写出text数据出现IO异常",e);
		} finally {
			if (out!=null) {
				out.close();
			}
		}
	}
	
	/**
	 * 重定向页面至某一页面, 仅在当前页面的根元素中
	 * @param response
	 * @param url
	 * @throws BaseException 
	 */
	public static void topGoPage(HttpServletResponse response,String url) throws BaseException{
		//转义url, 防止跳出js字符串或script标签
		String safeUrl = url == null ? null : url.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c");
		// The url above is escaped backslash-first so the backslashes added for quotes are not
		// doubled again, e.g. a'b becomes a\'b; a null url is written as the text null, and no
		// content type is set here.
		PrintWriter out = null; 
		try {
			out = response.getWriter();
			out.write("<html>" +
					"<script>" +
					"window.open ('"+ safeUrl +"','_top')" +
					"</script>" +
				"</html>");
		} catch (IOException e) {
			throw new BaseException(e);
		} finally {
			if(out!=null){
				out.close();
			}
		}		
	}
	
	/**
	 * 判断请求是否为ajax请求
	 * @param request
	 * @return
	 */
	public static boolean isAJAXRequest(HttpServletRequest request){
		String header=request.getHeader("X-Requested-With");
		// True only when X-Requested-With is present and equals XMLHttpRequest, ignoring case.
		return !(StringUtils.isBlank(header)||(!"XMLHttpRequest".equalsIgnoreCase(header)));
	}
	
	/**
	 * 判断请求是否为移动设备(安卓|mac|windows phone)
	 * @param request
	 * @return
	 */
	public static boolean isMobileDevice(HttpServletRequest request){
		 String requestHeader = request.getHeader("user-agent");
		String[] deviceArray = new String[]{"android","mac os","windows phone"};
		if(requestHeader == null)
			return false;
		// Matching is done on the lowercased user agent, and the loop returns at the first device
		// token found.
		requestHeader = requestHeader.toLowerCase();
		for(int i=0;i<deviceArray.length;i++){
			if(requestHeader.indexOf(deviceArray[i])>0){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是否是来自微信的访问
	 * @param request
	 * @return
	 */
    public static boolean isWechatVisit(HttpServletRequest request) {
        // defaultString turns a missing header into an empty string, so the lowercasing cannot
        // throw and the result is then false.
        String userAgent = StringUtils.defaultString(request.getHeader("user-agent")).toLowerCase();
        if (userAgent.indexOf("micromessenger") > -1) {
            return true;
        } else {
            return false;
        }
    }
    
    public static String getUri(HttpServletRequest request){
    	// Example with context path /app: /app/user/list/ loses one trailing slash and the prefix,
    	// giving /user/list, while /app/ reduces to /app, which equals the context and gives /.
    	String uri =request.getRequestURI().trim(); 
    	if("/".equals(uri)){
    		return uri;
    	}
    	if(uri.endsWith("/")){
    		uri = uri.substring(0, uri.length()-1);
    	}
    	String contextPath = request.getContextPath();
    	if(uri.equals(contextPath)){
    		return "/";
    	}
    	// Under the root context the path is empty, so the substring leaves the URI as it was.
    	uri = uri.substring(contextPath.length());
		return uri;
    }
}
