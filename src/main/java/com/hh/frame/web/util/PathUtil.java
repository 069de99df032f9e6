/*
 * Returns the base directory that ClassPathUtil reports for this class, always ending with the
 * platform separator. A URISyntaxException is rethrown unchecked as BaseRunException.
 */
package com.hh.frame.web.util;

import com.hh.frame.common.util.ClassPathUtil;
import com.hh.frame.web.exception.BaseRunException;

import java.io.File;
import java.net.URISyntaxException;

public class PathUtil {

	public static String getClassesPath() {
		try {
			return ClassPathUtil.getBaseDir(PathUtil.class) + File.separator;
		} catch (URISyntaxException e) {
			throw new BaseRunException(e);
		}
	}

}
