/*
 * Checks DbPool against a live database. A thread gets the same connection until putToPool, and
 * other threads get other ones. A full pool refuses until its checker replaces the connection of a
 * thread that has ended, and a bad schema fails construction. contextDestroyed stops the pool's
 * checker thread, PoolManager refuses blank and unknown ids, and ConnectionManager opens direct
 * connections by URL or by jdbc file.
 */
package com.hh.frame.web.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hh.frame.web.ContextListener;
import com.hh.frame.web.TestDb;
import com.hh.frame.web.entity.WebJdbcBean;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.util.PathUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

public class DbPoolTest {

	/**
	 * Builds a pool from a WebJdbcBean; the first test finds the pool name as the session's
	 * application_name.
	 */
	private static DbPool newPool(String name, int size, String schema) {
		WebJdbcBean bean = new WebJdbcBean();
		bean.setPoolName(name);
		bean.setMaxPoolSize(size);
		bean.setClazz("org.hhdbsql.Driver");
		bean.setDbUrl(TestDb.URL);
		bean.setUser(TestDb.USER);
		bean.setPassword(TestDb.PASSWORD);
		bean.setSchema(schema);
		return new DbPool(bean);
	}

	/** Runs task on a new thread that ends without giving its connection back. */
	private static <T> T onOtherThread(Callable<T> task) throws Exception {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			// get blocks until the task ends and rethrows its failure wrapped in an
			// ExecutionException.
			return executor.submit(task).get();
		} finally {
			executor.shutdown();
		}
	}

	private static String query(Connection conn, String sql) throws Exception {
		try (ResultSet rs = conn.createStatement().executeQuery(sql)) {
			// Reads only the first column of the first row; callers pass queries that return one
			// row.
			rs.next();
			return rs.getString(1);
		}
	}

	@Test
	public void sameConnectionOnOneThreadUntilPutToPool() throws Exception {
		DbPool pool = newPool("onePerThread", 2, "public");
		assertEquals(2, pool.getSize());
		Connection conn = pool.getFromPool();
		// A second getFromPool on the same thread returns the same connection, not a new one.
		assertSame(conn, pool.getFromPool());
		assertEquals("onePerThread", query(conn, "select application_name from pg_stat_activity where pid = pg_backend_pid()"));
		assertNotSame(conn, onOtherThread(pool::getFromPool));
		DbPool other = newPool("other", 1, "public");
		assertEquals("other", query(other.getFromPool(), "select application_name from pg_stat_activity where pid = pg_backend_pid()"));
		other.putToPool();
		pool.putToPool();
		// The other thread's connection from earlier is still held, so conn is the only free one,
		// and a fresh thread receives that same object after putToPool.
		assertSame(conn, onOtherThread(pool::getFromPool));
	}

	@Test
	public void fullPoolRefusesUntilCheckerReplacesDeadThreadsConnection() throws Exception {
		DbPool pool = newPool("full", 1, "public");
		// The only connection of this size-1 pool goes to a thread that has already ended.
		Connection dead = onOtherThread(pool::getFromPool);
		try {
			pool.getFromPool();
			fail();
		} catch (RuntimeException e) {
			assertEquals("获取连接失败, 或许连接池已满, 请稍候再试", e.getMessage());
		}
		Connection conn = null;
		// Polls up to 40 times at 250 ms intervals, giving the checker about 10 seconds to close
		// the dead thread's connection and offer a new one.
		for (int i = 0; i < 40 && conn == null; i++) {
			Thread.sleep(250);
			try {
				conn = pool.getFromPool();
			} catch (RuntimeException e) {
				// not replaced yet
			}
		}
		assertNotSame(dead, conn);
		assertTrue(dead.isClosed());
		assertEquals("1", query(conn, "select 1"));
		pool.putToPool();
	}

	@Test
	public void schemaThatCannotBeSetFailsThePool() throws Exception {
		try {
			// A hyphenated schema name cannot be set, so construction throws instead of returning
			// a pool.
			newPool("badSchema", 1, "bad-name");
			fail();
		} catch (RuntimeException e) {
			assertEquals("创建数据库连接池失败", e.getMessage());
		}
	}

	@Test
	public void contextDestroyedStopsTheCheckerOfEveryPool() throws Exception {
		// Takes a snapshot of the threads before the pool is added; new threads whose stack
		// mentions DbPool count as its checker, and exactly one is expected.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		PoolManager.addDbPool("stopped", newPool("stopped", 1, "public"));
		Set<Thread> checkers = new HashSet<>(Thread.getAllStackTraces().keySet());
		checkers.removeAll(before);
		checkers.removeIf(t -> !Arrays.toString(t.getStackTrace()).contains("DbPool"));
		assertEquals(1, checkers.size());
		// Called with a null event, since no servlet context is involved here.
		new ContextListener().contextDestroyed(null);
		Thread checker = checkers.iterator().next();
		// Waits up to 5 seconds for the checker to end.
		checker.join(5000);
		assertFalse(checker.isAlive());
	}

	@Test
	public void poolManagerRefusesBlankOrUnknownId() throws Exception {
		// Each case pairs an id with the expected BaseException message: a blank id, and an id
		// with no pool registered under it.
		String[][] cases = { { " ", "无法根据空ID获取数据库连接池" }, { "unknown", "ID为unknown的连接池不存在" } };
		for (String[] c : cases) {
			try {
				PoolManager.getDbPool(c[0]);
				fail(c[0]);
			} catch (BaseException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}

	@Test
	public void directConnectionsByUrlAndByJdbcFile() throws Exception {
		// The jdbc file names schema cm_file and the URL call passes cm_url; current_schema shows
		// that each connection was set to its own schema.
		TestDb.writeJdbcXml(new File(PathUtil.getClassesPath() + "cm_jdbc.xml"), "cm", "cm_file", TestDb.PASSWORD);
		TestDb.execute("create schema if not exists cm_url");
		try (Connection byUrl = ConnectionManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD, "cm_url");
				Connection byFile = ConnectionManager.getConnection("cm_jdbc.xml")) {
			assertEquals("cm_url", query(byUrl, "select current_schema()"));
			assertEquals("cm_file", query(byFile, "select current_schema()"));
		}
	}
}
