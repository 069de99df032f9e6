/*
 * Test helper that builds an app directory and serves it from embedded Tomcat. The directory, the
 * classes dir and the base URL are kept in static fields shared by all callers. deploy must run
 * before start, which reads appDir, and start must run before request, which uses the base URL.
 * start also installs a fresh cookie store, so each server begins with no session. request sends
 * one HTTP call without following redirects and collects the status, Location, body and
 * connection.
 */
package com.hh.frame.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Embedded Tomcat 9 on a free localhost port serving a test web app, deployed as a user would:
 * src/test/webapps/common and src/test/webapps/NAME copied to target/apps/NAME, the framework's
 * classes as a jar in WEB-INF/lib, the app's classes (package com.hh.frame.web.app) in
 * WEB-INF/classes.
 */
public class WebAppServer {

	public static File appDir;
	/**
	 * Set by deploy; tests write jdbc files here before calling start.
	 */
	public static File classesDir;
	private static String base;

	/**
	 * Filled by request; conn gives access to the response headers and content type.
	 */
	public static class Response {
		public int status;
		public String body;
		public String location;
		public HttpURLConnection conn;
	}

	/** Copies the apps named, in order, into target/apps/(last name); start() then serves it. */
	public static void deploy(String... names) throws Exception {
		// The last name picks the target directory, e.g. deploy("dispatch", "hotlink") builds
		// target/apps/hotlink.
		appDir = new File("target/apps/" + names[names.length - 1]).getAbsoluteFile();
		// Deleting first drops files left by an earlier run, such as a jdbc file a test wrote.
		FileUtils.deleteDirectory(appDir);
		FileUtils.copyDirectory(new File("src/test/webapps/common"), appDir);
		// Apps are copied after common and in the given order, so a later app's file replaces an
		// earlier one at the same path.
		for (String name : names) {
			FileUtils.copyDirectory(new File("src/test/webapps/" + name), appDir);
		}
		classesDir = new File(appDir, "WEB-INF/classes");
		// Only the app package is copied as loose classes; the framework goes into a jar in
		// WEB-INF/lib.
		FileUtils.copyDirectory(new File("target/test-classes/com/hh/frame/web/app"), new File(classesDir, "com/hh/frame/web/app"));
		jar(new File("target/classes"), new File(appDir, "WEB-INF/lib/hh-frame-web.jar"));
	}

	public static void start() throws Exception {
		Tomcat tomcat = new Tomcat();
		// Tomcat's work directory sits beside the app, e.g. target/apps/dispatch-tomcat.
		tomcat.setBaseDir(new File(appDir.getPath() + "-tomcat").getPath());
		// Port 0 lets the OS pick a free port, which is read back after start.
		tomcat.setPort(0);
		// Same URI decoding as Launcher uses.
		tomcat.getConnector().setURIEncoding("ISO-8859-1");
		tomcat.addWebapp("/app", appDir.getPath());
		tomcat.start();
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + "/app";
		CookieHandler.setDefault(new CookieManager());
	}

	/** headers: name, value, name, value... A body is posted as a form unless a Content-Type is given. */
	public static Response request(String method, String path, String body, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so tests can assert a 302 status and the Location header.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod(method);
		// Headers come as name/value pairs, so an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (body != null) {
			// Without an explicit Content-Type, HttpURLConnection sends the body as
			// application/x-www-form-urlencoded.
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		Response response = new Response();
		response.status = conn.getResponseCode();
		response.location = conn.getHeaderField("Location");
		response.conn = conn;
		// Statuses of 400 and up are read from the error stream. That stream can be null, which
		// gives an empty body.
		try (InputStream in = response.status < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			response.body = in == null ? "" : IOUtils.toString(in, StandardCharsets.UTF_8);
		}
		return response;
	}

	public static Response get(String path, String... headers) throws IOException {
		return request("GET", path, null, headers);
	}

	public static Response post(String path, String body, String... headers) throws IOException {
		return request("POST", path, body, headers);
	}

	private static void jar(File dir, File jarFile) throws IOException {
		jarFile.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile))) {
			for (File f : FileUtils.listFilesAndDirs(dir, org.apache.commons.io.filefilter.TrueFileFilter.TRUE,
					org.apache.commons.io.filefilter.TrueFileFilter.TRUE)) {
				// Names are relative to dir, and directories end in '/' as URI paths do, e.g.
				// com/hh/ and com/hh/X.class. dir itself relativizes to an empty name and is
				// skipped.
				String name = dir.toURI().relativize(f.toURI()).getPath();
				if (!name.isEmpty()) {
					out.putNextEntry(new JarEntry(name));
					// Directories get an empty entry; only files have their bytes copied.
					if (f.isFile()) {
						FileUtils.copyFile(f, out);
					}
					out.closeEntry();
				}
			}
		}
	}
}
