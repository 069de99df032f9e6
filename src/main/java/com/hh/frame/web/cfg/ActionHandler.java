/*
 * Runs one configured web action per request. doAction logs the request and records the module's
 * pool id. It then runs each pre-action in list order and stops at the first one that returns
 * false. If an action URL is set, it forwards there and returns without calling handle. Otherwise
 * it calls the subclass's handle, inside a begun and committed transaction when the module names a
 * pool, and gives the connection back in the finally block.
 */
package com.hh.frame.web.cfg;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.WebUtil;
import com.hh.frame.web.db.ConnectionManager;
import com.hh.frame.web.db.DbPool;
import com.hh.frame.web.db.PoolManager;
import com.hh.frame.web.db.WebDao;

import java.sql.Connection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public abstract class ActionHandler {

	Module module;
	/**
	 * Turns the request, parameter, action and end-of-request debug lines on or off; these lines
	 * are on unless setPrint(false) is called.
	 */
	boolean print = true;
	String className;
	List<String> preActionIdList;
	String actionUrl;

	ActionHandler() { }

	public void doAction(HttpServletRequest request, HttpServletResponse response, String uri) throws Exception {
		String reqId = ReqBeanManager.getReqId();
		if (print) {
			HHLogger.reqDebug(reqId, "Request: %s", uri);
			HHLogger.reqDebug(reqId, "Parameters: %s", WebUtil.getAllParams(request));
		}
		String poolId = module.getJdbcId();
		// A blank or null jdbc id means no connection or transaction is opened for this action,
		// and handle runs without one.
		boolean usePool = StringUtils.isNotBlank(poolId);
		if (usePool) {
			ReqBeanManager.setPoolId(poolId);
		}

		/* 执行 pre_action */
		if (preActionIdList != null) {
			for (String s : preActionIdList) {
				ActionHandler preAction = HHWebContext.getPreAction(s);
				boolean pass = preAction.doPreAction(request, response);
				// A false result means the pre-action has already answered, for example by a
				// forward, redirect or write-back, so the main action is skipped.
				if (!pass) {
					HHLogger.debug("请求未允许, 拦截的Action: %s", preAction.className);
					return;
				}
			}
		}
		// This return happens before the try block, so neither the "End request" line nor the
		// connection hand-back runs on the forward path.
		if (StringUtils.isNotBlank(actionUrl)) {
			ActionTool.doForward(request, response, actionUrl);
			HHLogger.reqDebug(reqId, "Forward: %s", actionUrl);
			return;
		}
		Connection conn = null;
		try {
			if (usePool) {
				DbPool dbPool = PoolManager.getDbPool(poolId);
				conn = ConnectionManager.getConnection(dbPool);
				WebDao.startTransaction(conn);
			}
			handle(request, response);
			if (usePool) {
				WebDao.commitTransaction(reqId, conn);
			}
		}
		catch (Exception e) {
			// conn stays null when getConnection itself failed, so rollback is tried only on a
			// connection that was actually obtained and is still open.
			if (conn != null && !conn.isClosed()) {
				WebDao.rollbackTransaction(reqId, conn);
			}
			// The original exception is rethrown after rollback, so callers still see the failure.
			throw e;
		}
		finally {
			if (print) {
				HHLogger.reqDebug(reqId, "End request");
			}
			if (usePool) {
				DbPool dbPool = PoolManager.getDbPool(poolId);
				ConnectionManager.putConnection(dbPool);
			}
		}
	}

	abstract void handle(HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * Returns true to let the request continue to the next pre-action or the main action, and
	 * false to stop it.
	 */
	abstract boolean doPreAction(HttpServletRequest request, HttpServletResponse response) throws Exception;

	void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	void setPrint(boolean print) {
		this.print = print;
	}

	List<String> getPreActionIdList() {
		return preActionIdList;
	}

	void setPreActionIdList(List<String> preActionIdList) {
		this.preActionIdList = preActionIdList;
	}

	public String getClassName() {
		return className;
	}

	void setClassName(String className) {
		this.className = className;
	}

	public void setModule(Module module) {
		this.module = module;
	}

}
