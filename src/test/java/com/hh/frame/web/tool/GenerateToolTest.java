/*
 * Each test builds a fresh project folder with an application.xml that points at actions.xml. It
 * runs a generator in a separate JVM through GenerateMain.run, reads the files written, and
 * compiles them against the test class path with the system Java compiler.
 */
package com.hh.frame.web.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.web.TestDb;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

/**
 * The generators on a small project in a temporary folder: classes/application.xml, src/, web/.
 */
public class GenerateToolTest {

	/**
	 * Covers a plain action with a forward result, wildcard JSP and resource actions, and a view
	 * chooser with result pc. It also gives one class per namespace for user and old; OldAction
	 * already exists with keepAll and must gain only keep.
	 */
	private static final String ACTIONS = "<actions><namespace id=\"\" package=\"gen.web\">"
			+ "<action id=\"list\" class=\"ListAction\"><result id=\"ok\" type=\"fw\" url=\"list.jsp\"/></action>"
			+ "<action id=\"*.jsp\" class=\"com.hh.frame.web.action.JspAction\"/>"
			+ "<action id=\"res/*\" class=\"com.hh.frame.web.action.ResourceAction\"/>"
			+ "<action id=\"view\" class=\"com.hh.frame.web.action.ChooseViewAction\"><result id=\"pc\" url=\"pc.jsp\"/></action>"
			+ "</namespace><namespace id=\"user\" class=\"gen.web.UserAction\"><action id=\"login\"/><action id=\"logout\"/></namespace>"
			+ "<namespace id=\"old\" class=\"gen.web.OldAction\"><action id=\"keepAll\"/><action id=\"keep\"/></namespace></actions>";

	private File project;

	@Before
	public void writeProject() throws Exception {
		project = Files.createTempDirectory("gen").toFile();
		write("classes/application.xml", "<web><global><jdbc_file id=\"db\">jdbc_gen.xml</jdbc_file></global>"
				+ "<module id=\"/\"><action_file>actions.xml</action_file></module></web>");
		write("classes/actions.xml", ACTIONS);
	}

	/**
	 * writeStringToFile creates missing parent folders; the file is returned to the caller.
	 */
	private File write(String path, String text) throws Exception {
		File file = new File(project, path);
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
		return file;
	}

	private String read(String path) throws Exception {
		return FileUtils.readFileToString(new File(project, path), StandardCharsets.UTF_8);
	}

	/**
	 * Arguments are -cp with the running class path, -d with the project's out folder, then one
	 * source path per file. run returns 0 only when all of them compile.
	 */
	private void assertCompiles(String... paths) {
		String[] args = new String[paths.length + 4];
		args[0] = "-cp";
		args[1] = System.getProperty("java.class.path");
		args[2] = "-d";
		args[3] = new File(project, "out").getPath();
		for (int i = 0; i < paths.length; i++) {
			args[i + 4] = new File(project, paths[i]).getPath();
		}
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
	}

	@Test
	public void actionToolWritesMissingClassesAndMethods() throws Exception {
		// OldAction uses CRLF line endings, so the tool must find keepAll in a file that does not
		// use plain newlines.
		write("src/gen/web/OldAction.java", ("package gen.web;\n\nimport javax.servlet.http.*;\n\npublic class OldAction extends "
				+ "com.hh.frame.web.core.SuperAction {\n\tpublic void keepAll(HttpServletRequest request, HttpServletResponse response) {\n\t}\n}\n").replace("\n", "\r\n"));
		// A template path that does not exist makes the JVM exit with 1 and write nothing, leaving
		// only OldAction.java.
		assertEquals(1, GenerateMain.run(project, "action", "no/such.vm"));
		assertEquals("[OldAction.java]", Arrays.toString(new File(project, "src/gen/web").list()));
		assertEquals(0, GenerateMain.run(project, "action"));
		assertTrue(read("src/gen/web/ListAction.java").contains("public class ListAction extends BaseAction"));
		String user = read("src/gen/web/UserAction.java");
		assertTrue(user, user.contains("public void login(") && user.contains("public void logout("));
		String old = read("src/gen/web/OldAction.java");
		// Splitting on keepAll( gives two parts only when the method appears once, so it was not
		// added a second time.
		assertEquals(old, 2, old.split("public void keepAll\\(").length);
		assertTrue(old, old.contains("public void keep("));
		// Nothing is written under src/com, so the framework's own action classes named in
		// actions.xml get no source files.
		assertFalse(new File(project, "src/com").exists());
		assertCompiles("src/gen/web/ListAction.java", "src/gen/web/UserAction.java", "src/gen/web/OldAction.java");
	}

	@Test
	public void viewToolWritesOnlyMissingViews() throws Exception {
		// The existing pc.jsp must keep its text, while list.jsp, named by the result of list, is
		// created.
		write("web/pc.jsp", "keep me");
		assertEquals(0, GenerateMain.run(project, "view", new File(project, "web").getPath()));
		assertEquals("keep me", read("web/pc.jsp"));
		assertTrue(read("web/list.jsp").startsWith("<%@ page contentType=\"text/html;charset=UTF-8\""));
	}

	@Test
	public void beanToolWritesRowBeanClassesByJdbcFileAndByConnection() throws Exception {
		// GenerateMain runs the bean tool twice: once through jdbc_gen.xml, whose schema gen_s
		// holds the table made here, and once on a direct connection to gen_s.
		TestDb.writeJdbcXml(new File(project, "classes/jdbc_gen.xml"), "gen", "gen_s", TestDb.PASSWORD);
		TestDb.execute("drop table if exists gen_s.gen_item", "create table gen_s.gen_item(id serial, item_name varchar(20), price int)");
		assertEquals(0, GenerateMain.run(project, "bean", "select id, item_name, price from gen_item"));
		String bean = read("src/gen/bean/FileBean.java");
		// Column item_name keeps its underscore in the getter name, and setters take String
		// values.
		assertTrue(bean, bean.contains("public String getItem_name()") && bean.contains("public void setPrice(String value)"));
		assertTrue(read("src/gen/bean/ConnBean.java").contains("public class ConnBean extends RowBean"));
		assertCompiles("src/gen/bean/FileBean.java", "src/gen/bean/ConnBean.java");
	}
}
