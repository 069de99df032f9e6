/*
 * Integration tests that run the "dispatch" test app in embedded Tomcat and check its responses
 * over HTTP. startApp builds the disp schema and the shop_order table, deploys the app, writes the
 * jdbc file for pool "db" on schema disp, and only then starts Tomcat, so the file exists when the
 * app loads. All tests share one server and one database. Cookies persist through the default
 * CookieManager, so tests that depend on session state call newSession first.
 */
package com.hh.frame.web;

import static com.hh.frame.web.WebAppServer.get;
import static com.hh.frame.web.WebAppServer.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hh.frame.web.WebAppServer.Response;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The test web app "dispatch" in Tomcat: actions from the wildcard files actions/root-*.xml, the
 * module /shop on the pool "db", pre_rules, components and WebUtil called from actions.
 */
public class DispatchTest {

	/**
	 * Header that, set to XMLHttpRequest, makes the app treat a request as ajax and answer with
	 * JSON.
	 */
	private static final String AJAX = "X-Requested-With";

	@BeforeClass
	public static void startApp() throws Exception {
		// Dropping and recreating the table gives each run an empty shop_order, which the count
		// assertions rely on.
		TestDb.execute("create schema if not exists disp", "drop table if exists disp.shop_order",
				"create table disp.shop_order(id serial primary key, item varchar(20))");
		WebAppServer.deploy("dispatch");
		// Written after deploy, which wipes and recopies the app directory, and before start.
		TestDb.writeJdbcXml(new File(WebAppServer.classesDir, "jdbc_disp.xml"), "db", "disp", TestDb.PASSWORD);
		WebAppServer.start();
	}

	private static void assertContains(String text, String part) {
		assertTrue(text, text.contains(part));
	}

	private static void newSession() {
		// Replacing the default cookie store drops the session cookie, so the next request opens a
		// new session.
		CookieHandler.setDefault(new CookieManager());
	}

	@Test
	public void nonAsciiPostAndGetReachActionIntact() throws Exception {
		// URL-encoded as UTF-8 while the connector decodes URIs as ISO-8859-1; both the POST body
		// and the GET query must reach the action as the original text.
		String text = URLEncoder.encode("中文 ü", "UTF-8");
		assertContains(post("/demo/echo", "text=" + text).body, "\"msg\":\"中文 ü\",\"data\":\"中文 ü\"");
		assertContains(get("/demo/echo?text=" + text).body, "\"msg\":\"中文 ü\",\"data\":\"中文 ü\"");
	}

	@Test
	public void baseActionResults() throws Exception {
		// One result type per call: fw forwards to a page, wb writes JSON, rd answers with a
		// script opening the URL in the top window, and an unmapped result gives an empty body.
		// /demo/plain answers with written JSON even for to=fw.
		assertEquals("forwarded page", get("/demo/result?to=fw").body.trim());
		assertContains(get("/demo/result?to=wb").body, "\"msg\":\"written\"");
		assertEquals("<html><script>window.open ('/app/view','_top')</script></html>", get("/demo/result?to=rd").body);
		assertEquals("", get("/demo/result?to=unknown").body);
		assertContains(get("/demo/plain?to=fw").body, "\"msg\":\"written\"");
	}

	@Test
	public void chooseViewAndUrlAction() throws Exception {
		// The same URI gives a different page by User-Agent: an Android agent gets the mobile
		// page, a desktop one the pc page.
		assertEquals("mobile page", get("/view", "User-Agent", "Mozilla/5.0 (Linux; Android 10)").body.trim());
		assertEquals("pc page", get("/view", "User-Agent", "Mozilla/5.0 (X11; Linux x86_64)").body.trim());
		assertEquals("list page", get("/shop/list").body.trim());
	}

	@Test
	public void jspAndResourceActions() throws Exception {
		// A direct jsp request is sent to the home page with hh_error_code=3, and the index page
		// then shows the matching message.
		assertEquals("<html><script>window.open ('/app/?hh_error_code=3','_top')</script></html>", get("/page.jsp").body);
		assertEquals("index:不能直接请求jsp页面, 跳转到首页", get("/?hh_error_code=3").body.trim());
		// Files under /resource are served as they are, with a content type taken from the
		// extension.
		Response text = get("/resource/a.txt");
		assertEquals("static text", text.body.trim());
		assertTrue(text.conn.getContentType(), text.conn.getContentType().startsWith("text/plain"));
		Response logo = get("/resource/img/hhlogo.png");
		assertEquals(200, logo.status);
		assertEquals("image/png", logo.conn.getContentType());
	}

	@Test
	public void preRuleStopsOrPasses() throws Exception {
		// Each guard value makes the pre rule stop the request with a different result type.
		// Without a guard the request reaches count, which finds no item x. /shop/open passes even
		// with a guard.
		assertContains(get("/shop/count?item=x&guard=rd").body, "window.open ('/app/view'");
		assertContains(get("/shop/count?item=x&guard=wb").body, "\"code\":1,\"msg\":\"拒绝\"");
		assertEquals("denied page", get("/shop/count?item=x&guard=fw").body.trim());
		assertContains(get("/shop/count?item=x").body, "\"msg\":\"0\"");
		assertContains(get("/shop/open?guard=wb").body, "\"msg\":\"open\"");
	}

	@Test
	public void uriFoundThroughRefererThenSessionModule() throws Exception {
		newSession();
		// A bare /count is unknown at first. With a Referer under /app/shop it resolves to the
		// shop module, and from then on the session remembers the module, so the same bare request
		// works without a Referer.
		assertEquals("404:/count", get("/count?item=x").body.trim());
		assertContains(get("/count?item=x", "Referer", "http://localhost/app/shop/list").body, "\"msg\":\"0\"");
		assertContains(get("/count?item=x").body, "\"msg\":\"0\"");
	}

	@Test
	public void unknownUriAndExceptionPages() throws Exception {
		newSession();
		// Ajax callers get JSON errors with code 1, others get the 404 or 500 pages. The exact
		// JSON shows every AjaxResult field, with data and count null.
		assertEquals("{\"code\":1,\"msg\":\"请求地址不存在\",\"data\":null,\"count\":null}", get("/nothing", AJAX, "XMLHttpRequest").body);
		assertEquals("404:/nothing", get("/nothing").body.trim());
		assertContains(get("/demo/fail", AJAX, "XMLHttpRequest").body, "\"code\":1,\"msg\":\"故意的错误\"");
		Response page = get("/demo/fail");
		assertTrue(page.body, page.body.startsWith("500:") && page.body.contains("BaseException: 故意的错误"));
	}

	@Test
	public void moduleTransactionCommitsOrRollsBack() throws Exception {
		// buy commits on success. With fail=1 the insert is rolled back, so only "kept" is
		// counted, and the id from the first reply then lets remove delete it.
		Response bought = get("/shop/buy?item=kept");
		assertContains(bought.body, "\"data\":true");
		get("/shop/buy?item=undone&fail=1");
		assertContains(get("/shop/count?item=kept").body, "\"msg\":\"1\"");
		assertContains(get("/shop/count?item=undone").body, "\"msg\":\"0\"");
		Matcher id = Pattern.compile("\"msg\":\"(\\d+)\"").matcher(bought.body);
		id.find();
		get("/shop/remove?id=" + id.group(1));
		assertContains(get("/shop/count?item=kept").body, "\"msg\":\"0\"");
		// Both of the pool's two connections are free again, showing that every request returned
		// its connection.
		assertContains(get("/demo/poolFree").body, "\"msg\":\"2\"");
	}

	@Test
	public void componentsAndInitActions() throws Exception {
		// A servlet and a filter declared as components answer. /demo/state must report that each
		// init and component initializer ran once and that sessions were counted.
		assertEquals("app servlet", get("/servlet/x").body);
		assertEquals("on", get("/filtered/x").conn.getHeaderField("X-App-Filter"));
		Response state = get("/demo/state");
		assertContains(state.body, "{\"init\":1,\"servletInit\":1,\"filterInit\":1,\"listenerInit\":1,\"xmlFilterInit\":1,\"sessions\":");
		assertTrue(state.body, !state.body.contains("\"sessions\":0"));
	}

	@Test
	public void sessionUserAndDestroyedSession() throws Exception {
		newSession();
		// The reply's msg holds numbers joined by '-'. The part before the first '-' identifies
		// the session and must repeat on the next request in the same session.
		String reqId = get("/demo/user?name=tom").body.replaceAll(".*\"msg\":\"([-\\d]+)\".*", "$1");
		String sesId = reqId.substring(0, reqId.indexOf('-'));
		assertContains(get("/demo/user?name=tom").body, "\"msg\":\"" + sesId + "-");
		// whois finds the user by session id until logout destroys the session; after that it
		// reports null.
		assertContains(get("/demo/whois?ses=" + sesId).body, "\"msg\":\"tom\"");
		get("/demo/logout");
		assertContains(get("/demo/whois?ses=" + sesId).body, "\"msg\":\"null\"");
	}

	@Test
	public void paramsToBeanAndPagination() throws Exception {
		// Parameters fill a bean by name: unknown ones are ignored and an empty age becomes null.
		// page and limit give page 2 of 5 rows, and pageNum 0 falls back to page 1 of 20.
		assertContains(get("/demo/bean?name=ann&age=&other=1&page=2&limit=5").body, "\"msg\":\"2/5\",\"data\":{\"name\":\"ann\",\"age\":null}");
		assertContains(get("/demo/bean?pageNum=0").body, "\"msg\":\"1/20\"");
	}

	@Test
	public void uploadThenDownload() throws Exception {
		// Multipart body with boundary B, holding a text field and a file whose client name
		// carries a Windows path.
		String body = "--B\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\ntext field\r\n"
				+ "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\\\dir\\\\a.txt\"\r\n\r\nfile body\r\n--B--\r\n";
		String answer = post("/demo/upload", body, "Content-Type", "multipart/form-data; boundary=B").body;
		assertContains(answer, "\"realFileName\":\"a.txt\"");
		// The saved name from the upload reply fetches the same bytes back as an attachment.
		String save = answer.replaceAll(".*\"saveFileName\":\"([^\"]+)\".*", "$1");
		Response file = get("/demo/download?save=" + save);
		assertEquals("file body", file.body);
		assertEquals("attachment; filename=" + save, file.conn.getHeaderField("Content-disposition"));
	}
}
