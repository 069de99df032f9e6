/*
 * Starts the framework when the web application starts, and tidies up when it stops or a session
 * ends. contextInitialized records the container paths and parses the configuration. It then
 * creates every configured web component by reflection and calls loadWebComponent on each. The
 * components wait in a static list until initWebComp calls hhWebInit on them. When
 * HHWebEngine.globalInit is set, that second stage and initTasks are skipped here; HHWebEngine
 * runs them once its setup requests finish.
 */
package com.hh.frame.web;

import com.hh.frame.web.cfg.HHWebContext;
import com.hh.frame.web.cfg.ParseConfig;
import com.hh.frame.web.core.HHLoadWeb;
import com.hh.frame.web.core.InitAction;
import com.hh.frame.web.db.PoolManager;
import com.hh.frame.web.entity.HHComponent;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.exception.BaseRunException;
import com.hh.frame.web.util.PathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 上下文监听器
 *
 */
@WebListener
public class ContextListener implements ServletContextListener, HttpSessionListener {
	
	/** 上下文环境 */
	private static ServletContext servletContext;
	
	/** Web组件加载器 */
	private static List<HHLoadWeb> hhLoadWebs;
	
	/**
	 * <pre>
	 * 方法说明： 加载web组件
	 * </pre>
	 * 
	 */
	private static void loadWebComp() {
		Map<String, HHComponent> compMap = ParseConfig.getCompMap();
		String className = null;
		hhLoadWebs = new ArrayList<>();
		try {
			Set<Map.Entry<String, HHComponent>> entries = compMap.entrySet();
			for (Map.Entry<String, HHComponent> entry : entries) {
				HHComponent hhComponent = entry.getValue();
				className = hhComponent.getClassName();
				// Each configured class must have a public no-argument constructor and be an
				// HHLoadWeb. className keeps the last name tried, so the catch blocks below can
				// report which component failed.
				Class<?> clazz = Class.forName(className);
				HHLoadWeb hhLoadWeb = (HHLoadWeb)clazz.newInstance();
				hhLoadWeb.loadWebComponent(servletContext, hhComponent);
				hhLoadWebs.add(hhLoadWeb);
			}
			
		} catch (ClassNotFoundException e) {
			throw new BaseRunException("没有找到类(%s),请检查%s！", className, "application.xml");
		} catch (IllegalAccessException | InstantiationException e) {
			throw new BaseRunException("web组件(%s)请继承相应的父类！", className);
		} catch (BaseException e) {
			throw new BaseRunException("加载web组件(%s)失败！", className);
		}
	}
	
	/**
	 * <pre>
	 * 方法说明： 执行已加载web组件的初始化
	 * </pre>
	 *
	 */
	static void initWebComp() {
		for (HHLoadWeb hhLoadWeb : hhLoadWebs) {
			hhLoadWeb.hhWebInit();
		}
		// Clearing the list means this runs once and only after loadWebComp; a second call would
		// find a null list.
		hhLoadWebs = null;
	}
	
	/**
	 * <pre>
	 * 方法说明： 执行配置中的初始化节点
	 * </pre>
	 *
	 */
	static void initTasks() {
		String className = null;
		List<InitAction> initList;
		try {
			initList = ParseConfig.getInitList();
			for (InitAction initAction : initList) {
				className = initAction.getClass().getName();
				initAction.init();
			}
		} catch (BaseException e) {
			throw new BaseRunException("初始化节点(%s)执行出错:\n%s！", className, e.getMessage());
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent event) {
		servletContext = event.getServletContext();
		String webRootPath = servletContext.getRealPath("");
		// This is set before the configuration is parsed and components load, so the later steps
		// already see the log directory pointing at the web root.
		System.setProperty(HHWebContext.LOG_DIR, webRootPath);
		HHWebContext.setWebRootPath(webRootPath);
		HHWebContext.setClassesPath(PathUtil.getClassesPath());
		ParseConfig.initEnvironment();
		
		loadWebComp();
		
		if (!HHWebEngine.globalInit) {
			initWebComp();
			initTasks();
		}

		servletContext.setAttribute("module", HHWebContext.getModuleIdSet());
		servletContext.setAttribute("path", servletContext.getContextPath());
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		PoolManager.stopCheckAll();
	}

	@Override
	public void sessionCreated(HttpSessionEvent event) {
	}

	@Override
	public void sessionDestroyed(HttpSessionEvent event) {
		SessionReqId instance = SessionReqId.getInstance();
		HttpSession session = event.getSession();
		String sessionId = session.getId();
		// Only sessions registered in SessionReqId are cleaned up. Both the session-id entry and
		// the entry keyed by its global request id are removed.
		if (instance.sesIdContainsKey(sessionId)) {
			int globalId = instance.getSesId(sessionId);
			instance.removeSesId(sessionId);
			instance.removeSession(globalId);
			HHLogger.debug("RequestID:%s-0--Session destroyed", globalId);
		}
	}
}
