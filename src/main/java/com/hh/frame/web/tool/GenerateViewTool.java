/*
 * Creates any missing view files that the web configuration lists. It first sets the web root and
 * classes path, and then initializes the context without checks. Each absent path is rendered from
 * the shared static view template with an empty parameter map. Existing files are left untouched.
 * setViewVM only affects calls that come after it.
 */
package com.hh.frame.web.tool;

import com.hh.frame.web.cfg.HHWebContext;
import com.hh.frame.web.cfg.ParseConfig;
import com.hh.frame.web.util.PathUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class GenerateViewTool {

	private static String viewVM = "com/hh/frame/web/tool/vm/view.vm";

	public static void generateViewsFile(String webRootPath) {
		// 初始化配置文件
		System.setProperty(HHWebContext.LOG_DIR, "");
		HHWebContext.setWebRootPath(webRootPath);
		HHWebContext.setClassesPath(PathUtil.getClassesPath());
		ParseConfig.initEnvironmentNotCheck();

		// Paths are used exactly as the configuration lists them.
		List<String> viewList = HHWebContext.getAllViews();
		for (String path : viewList) {
			File file = new File(path);
			if (!file.exists()) {
				GenerateUtil.velocityWrite2File(file, new HashMap<>(), viewVM);
				System.out.println("生成文件: " + path);
			}
		}
	}

	public static void setViewVM(String viewVM) {
		GenerateViewTool.viewVM = viewVM;
	}

}
