/*
 * Order actions on the table shop_order, each taking its connection from a ShopService. buy
 * inserts a row and checks the connection it used, count counts the rows for an item, and remove
 * deletes a row by id.
 */
package com.hh.frame.web.app;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.AbsService;
import com.hh.frame.web.core.SuperAction;
import com.hh.frame.web.db.ConnectionManager;
import com.hh.frame.web.db.PoolManager;
import com.hh.frame.web.db.WebDao;
import com.hh.frame.web.exception.BaseException;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Actions of the module /shop, which runs on the pool "db" in one transaction per request. */
public class ShopAction extends SuperAction {

	/**
	 * Sets tabName to shop_order, so the inherited delete used by remove works on that table.
	 */
	private static class ShopService extends AbsService {
		ShopService() {
			tabName = "shop_order";
		}

		Connection conn() throws BaseException {
			return getConn();
		}

		void remove(int id) throws BaseException {
			delete(getConn(), id);
		}
	}

	public void open(HttpServletRequest request, HttpServletResponse response) throws Exception {
		WebUtil.writeSuccResult(response, "open");
	}

	/** Inserts an order; with fail=1 it throws afterwards. */
	public void buy(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Connection conn = new ShopService().conn();
		int id = WebDao.insertRetKey(conn, "insert into shop_order(item) values (?)", WebUtil.getParam(request, "item"));
		// Throwing after the insert lets a caller check whether the inserted row survives a failed
		// request.
		if (request.getParameter("fail") != null) {
			throw new BaseException("下单失败");
		}
		// same is true only when the service's connection is the one the pool "db" holds for this
		// thread and auto-commit is off, so the insert has not been committed on its own.
		boolean same = conn == ConnectionManager.getConnection(PoolManager.getDbPool("db")) && !conn.getAutoCommit();
		WebUtil.writeSuccResult(response, String.valueOf(id), same);
	}

	public void remove(HttpServletRequest request, HttpServletResponse response) throws Exception {
		new ShopService().remove(WebUtil.getParamInt(request, "id"));
		WebUtil.writeSuccResult(response);
	}

	public void count(HttpServletRequest request, HttpServletResponse response) throws Exception {
		int count = WebDao.getCount(new ShopService().conn(), "select * from shop_order where item = ?", WebUtil.getParam(request, "item"));
		WebUtil.writeSuccResult(response, String.valueOf(count));
	}
}
