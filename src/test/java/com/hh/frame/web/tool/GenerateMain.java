package com.hh.frame.web.tool;

import com.hh.frame.web.TestDb;
import com.hh.frame.web.db.ConnectionManager;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs a generator as a user does in their own project: a new JVM whose working folder is the
 * project and whose class path starts with its classes folder.
 */
public class GenerateMain {

	public static void main(String[] args) throws Exception {
		if ("action".equals(args[0])) {
			if (args.length > 1) {
				GenerateActionTool.setCompleteActionVM(args[1]);
				GenerateActionTool.setMethodActionVM(args[1]);
			}
			GenerateActionTool.generateActionFile();
		} else if ("view".equals(args[0])) {
			GenerateViewTool.generateViewsFile(args[1]);
		} else {
			GenerateBeanTool.generateBeanJava("jdbc_gen.xml", "gen.bean", Collections.singletonMap("FileBean", args[1]));
			GenerateBeanTool.generateBeanJava(ConnectionManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD, "gen_s"),
					"gen.bean", Collections.singletonMap("ConnBean", args[1]));
		}
	}

	static int run(File project, String... args) throws Exception {
		List<String> cmd = new java.util.ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				new File(project, "classes") + File.pathSeparator + System.getProperty("java.class.path"), "-Ddb.url=" + TestDb.URL,
				"-Ddb.user=" + TestDb.USER, "-Ddb.password=" + TestDb.PASSWORD, GenerateMain.class.getName()));
		cmd.addAll(Arrays.asList(args));
		return new ProcessBuilder(cmd).directory(project).inheritIO().start().waitFor();
	}
}
