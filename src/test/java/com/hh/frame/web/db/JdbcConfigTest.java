/*
 * Checks JdbcConfig on jdbc files written to the classes path. It covers a pool built from a file,
 * a file encrypted in place that still loads, and refusal of a blank value both before and after
 * encryption.
 */
package com.hh.frame.web.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hh.frame.web.TestDb;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.util.PathUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class JdbcConfigTest {

	@Test
	public void poolFromJdbcFileHandsOutConnectionOnItsSchema() throws Exception {
		TestDb.writeJdbcXml(new File(PathUtil.getClassesPath() + "cfg_plain.xml"), "plainPool", "cfg_plain", TestDb.PASSWORD);
		DbPool pool = JdbcConfig.createDbPoolByConfig("cfg_plain.xml");
		assertEquals(2, pool.getSize());
		// Creating the pool also registers its bean in getJdbcBeanMap under the pool name.
		assertEquals("plainPool", JdbcConfig.getJdbcBeanMap().get("plainPool").getPoolName());
		assertEquals("cfg_plain", currentSchema(pool.getFromPool()));
		pool.putToPool();
	}

	@Test
	public void encryptedJdbcFileStillLoads() throws Exception {
		TestDb.writeJdbcXml(new File(PathUtil.getClassesPath() + "cfg_enc.xml"), "encPool", "cfg_enc", TestDb.PASSWORD);
		assertFalse(JdbcConfig.isEncrypt("cfg_enc.xml"));
		// Encrypts the file in place: afterwards isEncrypt is true and the URL no longer appears
		// in the text, yet decodeJdbcXml and createDbPoolByConfig still read it.
		JdbcConfig.encryptJdbcXml("cfg_enc.xml");
		assertTrue(JdbcConfig.isEncrypt("cfg_enc.xml"));
		String text = FileUtils.readFileToString(new File(PathUtil.getClassesPath() + "cfg_enc.xml"), StandardCharsets.UTF_8);
		assertFalse(text.contains(TestDb.URL));
		assertEquals(TestDb.USER, JdbcConfig.decodeJdbcXml("cfg_enc.xml").getUser());
		assertEquals("cfg_enc", currentSchema(JdbcConfig.createDbPoolByConfig("cfg_enc.xml").getFromPool()));
	}

	@Test
	public void blankValueIsRefused() throws Exception {
		TestDb.writeJdbcXml(new File(PathUtil.getClassesPath() + "cfg_blank.xml"), "blankPool", "cfg_blank", " ");
		// Two rounds: the first reads the plain file, then encryptJdbcXml runs, and the second
		// reads the encrypted file, which must be refused with the same message.
		for (int i = 0; i < 2; i++) {
			try {
				JdbcConfig.getJdbcBeanByConfig("cfg_blank.xml");
				fail();
			} catch (BaseException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("配置文件cfg_blank.xml --> 配置项password --> 值为空"));
			}
			JdbcConfig.encryptJdbcXml("cfg_blank.xml");
		}
		// A refused file leaves no bean registered under its pool name.
		assertFalse(JdbcConfig.getJdbcBeanMap().containsKey("blankPool"));
	}

	private static String currentSchema(Connection conn) throws Exception {
		try (ResultSet rs = conn.createStatement().executeQuery("select current_schema()")) {
			rs.next();
			return rs.getString(1);
		}
	}
}
