/*
 * Runs the "setup" app with no jdbc file yet and walks the first-run path. It covers the setup
 * page, a rejected and then an accepted /configJdbc, the written jdbc_main.xml, and the app once
 * it is configured.
 */
package com.hh.frame.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.web.WebAppServer.Response;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * First-run setup in Tomcat: the jdbc page, /configJdbc, the pools, init_sql, then dispatch.
 */
public class SetupFlowTest {

	@Test
	public void setupPageConfiguresJdbcThenAppStarts() throws Exception {
		// Dropping the schema makes setup start from an empty database on every run.
		TestDb.execute("drop schema if exists setup_s cascade");
		WebAppServer.deploy("setup");
		WebAppServer.start();
		Response page = WebAppServer.get("/");
		assertEquals(200, page.status);
		assertTrue(page.body, page.body.contains("name=\"jdbcId\" value=\"main\"") && page.body.contains("/app/resource/img/hhlogo.png"));
		assertEquals(200, WebAppServer.get("/resource/img/hhlogo.png").status);

		String form = "jdbcId=main&db_schema=setup_s&db_user=" + TestDb.USER + "&db_pwd=" + TestDb.PASSWORD + "&maxPoolSize=2&db_url=";
		// Port 1 is expected to refuse the connection, so the form is answered with the jdbc error
		// JSON.
		assertEquals("{\"code\":1,\"msg\":\"jdbc配置有误!\",\"data\":null,\"count\":null}",
				WebAppServer.post("/configJdbc", form + "jdbc:postgresql://localhost:1/none").body);
		// Appends the ssl and connect-timeout options, with ? or & as the URL needs; this exact
		// string must then appear in the saved file.
		String url = TestDb.URL + (TestDb.URL.contains("?") ? "&" : "?") + "ssl=false&connectTimeout=5";
		assertTrue(WebAppServer.post("/configJdbc", form + URLEncoder.encode(url, "UTF-8")).body.contains("\"code\":0"));
		File jdbcXml = new File(WebAppServer.classesDir, "jdbc_main.xml");
		// At this point the URL is stored in the file as plain text.
		assertTrue(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(jdbcXml).getDocumentElement().getTextContent().contains(url));

		// Both requests redirect once the app is configured.
		assertEquals(302, WebAppServer.get("/").status);
		assertEquals(302, WebAppServer.get("/").status);
		String appXml = FileUtils.readFileToString(new File(WebAppServer.classesDir, "application.xml"), StandardCharsets.UTF_8);
		// split yields one more piece than there are separators, so 3 pieces means exactly two
		// inited="true" attributes.
		assertEquals(appXml, 3, appXml.split("inited=\"true\"").length);
		// A module action then answers with data from the initialized schema.
		assertTrue(WebAppServer.get("/setup/note/first").body.contains("\"msg\":\"初始化\""));
	}
}
