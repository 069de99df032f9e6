/*
 * Deploys "dispatch" with the "hotlink" files layered on top and checks the filter. A browser
 * request without a Referer is redirected to the app root. Requests with a Referer from the app,
 * with a MicroMessenger agent, for static resources, and for the root page itself pass.
 */
package com.hh.frame.web;

import static com.hh.frame.web.WebAppServer.get;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * HotlinkingFilter declared in web.xml on /* in front of the app "dispatch".
 */
public class HotlinkTest {

	@Test
	public void requestWithoutRefererGoesToLoginPage() throws Exception {
		WebAppServer.deploy("dispatch", "hotlink");
		// Written after deploy, because deploy recreates the app directory.
		TestDb.writeJdbcXml(new File(WebAppServer.classesDir, "jdbc_disp.xml"), "db", "disp", TestDb.PASSWORD);
		WebAppServer.start();
		String browser = "Mozilla/5.0 (X11; Linux x86_64)";
		assertEquals("/app/", get("/demo/state", "User-Agent", browser).location);
		assertEquals(200, get("/demo/state", "User-Agent", browser, "Referer", "http://localhost/app/").status);
		assertEquals(200, get("/demo/state", "User-Agent", browser + " MicroMessenger/8.0").status);
		assertEquals("static text", get("/resource/a.txt", "User-Agent", browser).body.trim());
		assertEquals("index:null", get("/", "User-Agent", browser).body.trim());
	}
}
