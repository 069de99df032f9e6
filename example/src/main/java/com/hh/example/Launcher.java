/*
 * Starts an embedded Tomcat on port 8080 that serves the exploded war named by the first argument
 * under /example. Tomcat's working directory is a "tomcat" folder beside the war, and main then
 * blocks until the server stops.
 */
package com.hh.example;

import java.io.File;

import org.apache.catalina.startup.Tomcat;

/**
 * 启动Tomcat 9：端口8080，展开的war部署在/example
 */
public class Launcher {

	public static void main(String[] args) throws Exception {
		// The first argument is required; made absolute so getParentFile below always has a parent
		// to use.
		File war = new File(args[0]).getAbsoluteFile();
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(war.getParentFile(), "tomcat").getPath());
		tomcat.setPort(8080);
		// exec:java的类加载器才有Tomcat
		tomcat.getServer().setParentClassLoader(Launcher.class.getClassLoader());
		// WebUtil按ISO-8859-1重新解码GET参数
		tomcat.getConnector().setURIEncoding("ISO-8859-1");
		tomcat.addWebapp("/example", war.getPath());
		tomcat.start();
		tomcat.getServer().await();
	}
}
