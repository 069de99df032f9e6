/*
 * Writes broken application.xml and act.xml files into a temporary classes folder. For each, it
 * checks that ParseConfig.initEnvironment throws a RuntimeException whose message holds the
 * expected text, and that an empty folder parses without error. A second test deploys the dispatch
 * app with an unknown component class and looks for the expected message in the log during
 * start-up.
 */
package com.hh.frame.web.cfg;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hh.frame.web.TestDb;
import com.hh.frame.web.WebAppServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * application.xml errors that stop start-up with their message; ContextListener calls
 * ParseConfig.initEnvironment the same way.
 */
public class ConfigErrorTest {

	/**
	 * Every application.xml written starts with the connPool init and a jdbc_file for the pool db,
	 * so the cases differ only in the body added before the closing tag.
	 */
	private static final String HEAD = "<web><inits><init id=\"connPool\" class=\"com.hh.frame.web.InitConnPool\"/></inits>"
			+ "<global><jdbc_file id=\"db\">jdbc_none.xml</jdbc_file></global>";

	private File dir;

	private void assertRefused(String body, String actions, String message) throws Exception {
		FileUtils.writeStringToFile(new File(dir, "application.xml"), HEAD + body + "</web>", StandardCharsets.UTF_8);
		FileUtils.writeStringToFile(new File(dir, "act.xml"), "<actions><namespace id=\"ns\">" + actions + "</namespace></actions>",
				StandardCharsets.UTF_8);
		try {
			ParseConfig.initEnvironment();
			// fail throws AssertionError, which is not a RuntimeException, so a config that parses
			// without error still fails the test with the expected message.
			fail(message);
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void wrongConfigsStopStartUpAndMissingFileDoesNot() throws Exception {
		dir = Files.createTempDirectory("cfg").toFile();
		// Points the framework's classes path at the temporary folder, where initEnvironment then
		// finds the written files.
		HHWebContext.setClassesPath(dir.getPath() + File.separator);
		String plain = "<action id=\"x\" class=\"com.hh.frame.web.action.ResourceAction\"/>";
		// Action x declared twice under module /a and namespace ns gives the duplicate uri
		// /a/ns/x.
		assertRefused("<module id=\"/a\"><action_file>act.xml</action_file></module>", plain + plain, "有重复的action uri: /a/ns/x");
		assertRefused("<module id=\"/b\"><action_file>act.xml</action_file></module>", "<action id=\"y\" class=\"no.Such\"/>",
				"(no.Such) 类不存在");
		assertRefused("<pre_rules><pre_rule id=\"/c/ns/none\" uri=\"/c/*\"/></pre_rules><module id=\"/c\"/>", "", "pre_rule节点id无效");
		assertRefused("<module id=\"d\"/>", "", "module节点id属性格式不合法");

		// With both files removed, initEnvironment must return normally.
		FileUtils.cleanDirectory(dir);
		ParseConfig.initEnvironment();
	}

	@Test
	public void missingComponentClassStopsTomcatStartUpWithItsMessage() throws Exception {
		WebAppServer.deploy("dispatch");
		TestDb.writeJdbcXml(new File(WebAppServer.classesDir, "jdbc_disp.xml"), "db", "disp", TestDb.PASSWORD);
		File xml = new File(WebAppServer.classesDir, "application.xml");
		FileUtils.writeStringToFile(xml, FileUtils.readFileToString(xml, StandardCharsets.UTF_8).replace("</components>",
				"<component><id>c</id><class>no.Such</class></component></components>"), StandardCharsets.UTF_8);
		StringBuilder log = new StringBuilder();
		// Adds a handler on the root logger that collects only the messages of records that carry
		// a throwable.
		Logger.getLogger("").addHandler(new Handler() {
			public void publish(LogRecord record) {
				log.append(record.getThrown() == null ? "" : record.getThrown().getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		});
		WebAppServer.start();
		assertTrue(log.toString(), log.toString().contains("没有找到类(no.Such),请检查application.xml！"));
	}
}
