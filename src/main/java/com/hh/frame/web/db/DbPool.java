package com.hh.frame.web.db;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.LM;
import com.hh.frame.common.util.SleepUtil;
import com.hh.frame.web.entity.ConnectionBean;
import com.hh.frame.web.entity.WebJdbcBean;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Pool of maxNum connections, all opened up front. Each one is claimed by at most one thread, and
 * that thread is found again through the pool's own ThreadLocal.
 */
public class DbPool {

	private ThreadLocal<ConnectionBean> threadCtrl = new ThreadLocal<ConnectionBean>();

	private Vector<ConnectionBean> connV;
	private String name;
	private String dbUrl;
	private Properties props = new Properties();
	private JdbcBean jdbcBean;
	private int maxNum;
	/** 巡检线程 */
	private Thread checkThread;

	public DbPool(String name, int maxNum, JdbcBean jb) {

		this.name = name;

		this.jdbcBean = jb;
		this.maxNum = maxNum;
		// This only reserves capacity. dbInit fills the vector.
		connV = new Vector<ConnectionBean>(maxNum);

		dbUrl = jb.getDbUrl();

		dbInit();
	}

	public DbPool(WebJdbcBean jb) {

		this.name = jb.getPoolName();

		this.jdbcBean = jb;
		this.maxNum = jb.getMaxPoolSize();
		connV = new Vector<ConnectionBean>(maxNum);

		dbUrl = jb.getDbUrl();

		dbInit();
	}

	private void dbInit() {

		props.setProperty("user", jdbcBean.getUser());
		props.setProperty("password", jdbcBean.getPassword());
		// hh数据库增加一个状态参数
		if (jdbcBean.getClazz().equals("org.hhdbsql.Driver")) {
			// A null pool name is sent as an empty application name.
			props.setProperty("ApplicationName", name == null ? "" : name);
		}

		try {

			Class.forName(jdbcBean.getClazz());
			// Every slot gets its connection now. Failing to open any one of them aborts
			// construction with a RuntimeException.
			for (int i = 0; i < maxNum; i++) {
				ConnectionBean cb = new ConnectionBean(i);
				replaceConn(cb);
				connV.add(cb);
			}

			// 启动巡检线程
			checkThread = new Thread(new Runnable() {
				@Override
				public void run() {

					int tryTimes = 0;
					// Checks every 3 seconds. Any clean pass resets tryTimes to 0.
					for (;;) {
						try {
							Thread.sleep(3000L);
							checkConnection();
							tryTimes = 0;
						} catch (InterruptedException e) {
							// 应用停止时结束巡检
							return;
						} catch (Exception e) {
							tryTimes++;
							LM.error(LM.Model.DB_POOL.name(), e, "数据库连接池%s巡检线程执行出错", name);
							// 当连续10次抛异常时,关闭巡检线程
							if (tryTimes >= 10) {
								LM.error(LM.Model.DB_POOL.name(), "数据库连接池%s巡检线程连续%s次出错, 已停止巡检", name, tryTimes);
								return;
							}
						}
					}
				}
			});
			checkThread.start();
		} catch (Exception e) {
			// 关闭已创建的连接
			for (ConnectionBean cb : connV) {
				try {
					cb.getConn().close();
				} catch (SQLException e1) {
					LM.error(LM.Model.DB_POOL.name(), e1, "关闭数据库连接池%s的连接出错", name);
				}
			}
			LM.error(LM.Model.DB_POOL.name(), e, "创建数据库连接池 %s 失败", name);
			throw new RuntimeException("创建数据库连接池失败", e);
		}

	}

	/**
	 * Must run under the pool lock so two threads cannot claim the same bean.
	 */
	private void setThreadLocal(ConnectionBean cb) {
		cb.setThread(Thread.currentThread());
		cb.setUsed(true);

		threadCtrl.set(cb);
	}

	
	private static boolean isConnGood(Connection conn) throws SQLException {
		return !(conn == null || conn.isClosed());
	}
	
	/**
	 * A thread already holding a connection gets it again without taking another slot. When no
	 * slot is free it throws rather than waiting.
	 */
	public Connection getFromPool() {

		ConnectionBean cb = threadCtrl.get();
		if (cb != null) {
			return cb.getConn();
		}

		cb = getConnBean();
		if (cb == null) {
			LM.error(LM.Model.DB_POOL.name(), "获取连接失败, 或许连接池已满, 请稍候再试");
			throw new RuntimeException("获取连接失败, 或许连接池已满, 请稍候再试");
		}

		return cb.getConn();
	}

	/**
	 * Synchronized so that finding a free bean and marking it used happen as one step.
	 */
	private synchronized ConnectionBean getConnBean() {

		for (Iterator<ConnectionBean> itr = connV.iterator(); itr.hasNext();) {
			ConnectionBean newCb = itr.next();
			// 这里只判断该连接是否使用
			if (!newCb.isUsed()) {
				setThreadLocal(newCb);

				return newCb;
			}
		}

		return null;
	}

	// 连接池巡检
	private synchronized void checkConnection() throws SQLException {

		for (Iterator<ConnectionBean> cbs = connV.iterator(); cbs.hasNext();) {
			ConnectionBean cb = cbs.next();
			Thread t = cb.getThread();
			// 若该连接有对应的线程, 且该线程已死，更换新连接
			if (t != null && !t.isAlive()) {
				LM.debug(LM.Model.DB_POOL.name(), "替换数据库连接池%s的不可用(%s)连接", name, "线程已结束");

				// A dead thread never calls putToPool, so its slot is reclaimed here with a fresh
				// connection. The old connection is closed first.
				if (isConnGood(cb.getConn())) {
					cb.getConn().close();
				}
				replaceConn(cb);
				cb.setUsed(false);
				cb.setThread(null);

				continue;
			}

			// 若连接为空或已关闭
			if (!cb.isUsed() && !isConnGood(cb.getConn())) {
				LM.debug(LM.Model.DB_POOL.name(), "替换数据库连接池%s的不可用(%s)连接", name, "连接为空或关闭");
				replaceConn(cb);
			}
		}
	}

	/**
	 * Does nothing if the thread holds no connection. The connection stays open, and autocommit is
	 * restored for the next borrower. Synchronized so that no borrower claims the slot before that.
	 */
	public synchronized void putToPool() throws SQLException {

		ConnectionBean cb = threadCtrl.get();

		if (cb != null) {
			threadCtrl.remove();
			cb.setUsed(false);
			cb.setThread(null);

			Connection conn = cb.getConn();
			if (isConnGood(conn) && !conn.getAutoCommit()) {
				conn.setAutoCommit(true);
			}
		}
	}

	/**
	 * Makes up to three attempts, one second apart. If none succeeds it throws and leaves the
	 * bean's current connection in place. A failure to set the schema closes the new connection
	 * and throws at once.
	 */
	private void replaceConn(ConnectionBean cb) throws SQLException {

		Connection conn = null;
		int tryTimes = 0;
		while (conn == null) {
			Statement stat = null;
			try {
				conn = DriverManager.getConnection(dbUrl, props);

				stat = conn.createStatement();
				// Each pooled connection gets the schema on its search_path once, when it is
				// created.
				stat.executeUpdate("SET search_path TO " + jdbcBean.getSchema());

			} catch (SQLException e) {
				if (conn == null) {
					LM.error(LM.Model.DB_POOL.name(), e, "第%d次获取数据库连接失败", ++tryTimes);
					SleepUtil.sleep1000();
				} else {
					// 设置schema失败时关闭该连接并抛出
					conn.close();
					throw e;
				}
			} finally {
				if (stat != null) {
					stat.close();
				}
			}

			// 数据库连接连续创建错误时中断循环
			if (tryTimes > 2) {
				break;
			}
		}

		if (conn == null) {
			throw new RuntimeException("通过驱动替换数据库连接出错");
		}
		cb.setConn(conn);
	}

	/**
	 * <pre>
	 * 方法说明：停止巡检线程，应用停止时调用
	 * </pre>
	 */
	public void stopCheck() {
		checkThread.interrupt();
	}

	public JdbcBean getJdbcBean() {
		return jdbcBean;
	}

	public int getSize() {
		return connV.size();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
