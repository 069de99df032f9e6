// Stand-in for the maker's class path helper (com.hh.frame.common.util.ClassPathUtil).
package com.hh.frame.common.util;

import java.io.File;
import java.net.URISyntaxException;

public class ClassPathUtil {

	/** The folder that clazz's class loader gives for the resource "" (WEB-INF/classes in Tomcat). */
	public static String getBaseDir(Class<?> clazz) throws URISyntaxException {
		return new File(clazz.getClassLoader().getResource("").toURI()).getPath();
	}
}
