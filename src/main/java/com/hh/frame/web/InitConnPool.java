/*
 * Setup step that collects JDBC settings through a configuration page and then opens the database
 * connection pools. jspConfig lets JdbcJspConfig answer the request until it reports inited, and
 * returns that state. doInit then creates a DbPool for each id from ParseConfig.getNeedInitPools,
 * in insertion order, and registers it with PoolManager. Finally it marks the connPool init entry
 * as inited.
 */
package com.hh.frame.web;

import com.hh.frame.web.cfg.ParseConfig;
import com.hh.frame.web.core.InitConfig;
import com.hh.frame.web.db.DbPool;
import com.hh.frame.web.db.JdbcConfig;
import com.hh.frame.web.db.PoolManager;
import com.hh.frame.web.entity.WebJdbcBean;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.util.WebXmlUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 数据库连接池初始化
 * 
 *
 */
public class InitConnPool implements InitConfig {

	@Override
	public boolean jspConfig(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException, BaseException {
		JspConfig jspConf = JspConfig.getInstance(JdbcJspConfig.class, "JdbcJspConfig");
		boolean inited = jspConf.inited();
		if (!inited) {
			jspConf.handleRequest(request, response);
		}
		return inited;
	}
	
	@Override
	public void doInit() throws ServletException, IOException {
		DbPool dbPool = null;
		String jdbcId = null;
		try {
			Map<String, WebJdbcBean> jdbcBeanMap = JdbcConfig.getJdbcBeanMap();
			LinkedHashMap<String, String> needInitPools = ParseConfig.getNeedInitPools();
			Set<Map.Entry<String, String>> entries = needInitPools.entrySet();
			for (Map.Entry<String, String> entry : entries) {
				jdbcId = entry.getKey();
				WebJdbcBean webJdbcBean = jdbcBeanMap.get(jdbcId);
				dbPool = new DbPool(webJdbcBean);
				HHLogger.info("初始化数据库连接池(jdbcId=%s)初始化完成！", jdbcId);
				PoolManager.addDbPool(jdbcId, dbPool);
			} 
			// The marker is written only after every pool was created, so a failure in the loop
			// leaves it unset.
			WebXmlUtil.updateInitAttribute("connPool", "inited", "true");
		} catch (SAXException | ParserConfigurationException e) {
			throw new ServletException("连接池创建完成后，修改init节点inited属性失败");
		}
	}
	
}
