/*
 * Connection settings for the test database, taken from system properties with local PostgreSQL
 * defaults. execute runs statements on a fresh connection, and writeJdbcXml writes a plaintext
 * jdbc file for one pool and creates its schema.
 */
package com.hh.frame.web;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;

/**
 * The test database: -Ddb.url, -Ddb.user and -Ddb.password, by default PostgreSQL on localhost.
 */
public class TestDb {

	public static final String URL = System.getProperty("db.url", "jdbc:postgresql://localhost:5432/hhtest");
	public static final String USER = System.getProperty("db.user", "hhtest");
	public static final String PASSWORD = System.getProperty("db.password", "hhtest");

	/** Writes a jdbc file as the setup page does, and makes its schema. */
	public static void writeJdbcXml(File file, String poolName, String schema, String password) throws Exception {
		// Values are concatenated without escaping, so they must not contain XML markup.
		// maxPoolSize is fixed at 2, which DispatchTest's poolFree check expects.
		String xml = "<jdbc><parameter key=\"poolName\">" + poolName + "</parameter><parameter key=\"dbUrl\">" + URL
				+ "</parameter><parameter key=\"schema\">" + schema + "</parameter><parameter key=\"user\">" + USER
				+ "</parameter><parameter key=\"password\">" + password + "</parameter><parameter key=\"clazz\">org.hhdbsql.Driver"
				+ "</parameter><parameter key=\"maxPoolSize\">2</parameter></jdbc>";
		FileUtils.writeStringToFile(file, xml, StandardCharsets.UTF_8);
		// The schema is created here so the pool can use it when the app starts.
		execute("create schema if not exists " + schema);
	}

	public static void execute(String... sqls) throws Exception {
		// Each call opens and closes its own connection and runs the statements in order with
		// JDBC's default auto-commit, stopping at the first one that fails.
		try (Connection conn = DriverManager.getConnection(URL, USER, PASSWORD); Statement stat = conn.createStatement()) {
			for (String sql : sqls) {
				stat.execute(sql);
			}
		}
	}
}
