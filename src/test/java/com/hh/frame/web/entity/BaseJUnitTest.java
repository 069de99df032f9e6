/*
 * Subclasses BaseJUnit with the jdbc file junit_jdbc.xml, written before the class so the
 * constructor can read it. It checks that the connection BaseJUnit hands out is on schema junit_s
 * and is the same object an AbsService gets from getConn.
 */
package com.hh.frame.web.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.hh.frame.web.TestDb;
import com.hh.frame.web.core.AbsService;
import com.hh.frame.web.db.WebDao;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.util.PathUtil;

import java.io.File;
import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A user's test that gets its connection through BaseJUnit from a jdbc file.
 */
public class BaseJUnitTest extends BaseJUnit {

	@BeforeClass
	public static void writeJdbcFile() throws Exception {
		TestDb.writeJdbcXml(new File(PathUtil.getClassesPath() + "junit_jdbc.xml"), "junit", "junit_s", TestDb.PASSWORD);
	}

	public BaseJUnitTest() throws BaseException {
		super("junit_jdbc.xml");
	}

	@Test
	public void pooledConnectionFromJdbcFile() throws Exception {
		Connection conn = getConnection();
		assertEquals("junit_s", WebDao.selectOneStrMap(conn, "select current_schema() as s").get("s"));
		// An anonymous AbsService, used only to call getConn from the test.
		assertSame(conn, new AbsService() {
			Connection conn() throws BaseException {
				return getConn();
			}
		}.conn());
	}
}
