/*
 * Front servlet for all requests, with two modes switched by the static globalInit flag. In normal
 * mode it sets UTF-8 encoding, binds the session to ReqBeanManager and lets EngineFunc route the
 * request. It always clears the per-request bean afterwards. While globalInit is true, each
 * request instead drives one step of the setup list from ParseConfig.getInitConfigs. Once that
 * list is empty, the deferred component init and init tasks from ContextListener run and normal
 * mode begins.
 */
package com.hh.frame.web;

import com.hh.frame.web.cfg.ParseConfig;
import com.hh.frame.web.core.InitConfig;
import com.hh.frame.web.entity.GlobalConfig;
import com.hh.frame.web.exception.BaseException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Web引擎
 * 
 */
@MultipartConfig(maxFileSize = 31457280L, maxRequestSize = 52428800L)
public class HHWebEngine extends HttpServlet {

	/**
	 * The multipart limits above are 30 MiB per file (30 × 1048576) and 50 MiB per request.
	 */
	private static final String FAVICON_ICO = "/favicon.ico";

	private static final long serialVersionUID = 1L;
	
	/** 是否全局初始化（是：初始化环境，否：交易请求）*/
	public static boolean globalInit;
	
	/** JSP配置 */
	private boolean jspConfig = false;
	
	/** 初始化配置对象 */
	private InitConfig initConfig;

	/** Engine功能方法 */
	private EngineFunc engineFunc = new EngineFunc();

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String uri = WebUtil.getUri(request);
		if (!globalInit) {
			// Favicon requests are dropped in normal mode before any session is created.
			if (uri.endsWith(FAVICON_ICO)) {
				return;
			}
			HttpSession session = request.getSession();
			ReqBeanManager.operateSession(session);
			
			try {
				engineFunc.setCharacterEncoding(request, response);
				engineFunc.mappingAction(request, response, uri);
			} catch (Exception e) {
				engineFunc.handleException(request, response, uri, e);
			} finally {
				ReqBeanManager.removeReqBean();
			}
		} else {
			try {
				engineFunc.setCharacterEncoding(request, response);
				initConfig(request, response);
			} catch (Exception e) {
				engineFunc.handleException(request, response, uri, e);
			}
		}
	}
	
	/**
	 * <pre>
	 * 方法说明：初始化配置
	 * </pre>
	 *
	 * @param request
	 * @param response
	 * @throws ClassNotFoundException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws ServletException
	 * @throws IOException
	 * @throws BaseException
	 */
	private synchronized void initConfig(HttpServletRequest request, HttpServletResponse response)
			throws ClassNotFoundException, InvocationTargetException,
			NoSuchMethodException, InstantiationException, IllegalAccessException,
			ServletException, IOException, BaseException {
		List<GlobalConfig> initConfigs = ParseConfig.getInitConfigs();
		if (initConfigs != null && initConfigs.size() > 0) {
			// Only the head of the list is handled per request. It is removed once handled, and
			// the redirect below brings the browser back for the next one.
			GlobalConfig globalConfig = initConfigs.get(0);
			if (!globalConfig.isInited()) {
				String className = globalConfig.getClazz();
				// The instance is kept across requests while the head entry's class stays the
				// same, so state held between page requests is not lost.
				if (initConfig == null || !className.equals(initConfig.getClass().getName())) {
					Class<?> clazz = Class.forName(className);
					initConfig = (InitConfig)clazz.newInstance();
				}
				// A false result means the InitConfig has written its own response, so no redirect
				// is sent. doInit runs only after an earlier request here got false.
				if (!initConfig.jspConfig(request, response)) {
					jspConfig = true;
					return;
				} else {
					if (jspConfig) {
						initConfig.doInit();
					}
				}
			}
			initConfigs.remove(0);
		}
		// With the list empty, the deferred component init and tasks run once, and normal dispatch
		// begins. A null list keeps globalInit true.
		if (initConfigs != null && initConfigs.size() == 0 && HHWebEngine.globalInit) {
			ContextListener.initWebComp();
			ContextListener.initTasks();
			initConfig = null;
			HHWebEngine.globalInit = false;
		}
		response.sendRedirect(request.getServletContext().getContextPath());
	}
}
