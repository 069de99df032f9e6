/*
 * Scans the action entries registered in the web context and makes sure each one has Java source
 * under src: an existing class gets a stub method appended, and a missing class is rendered from a
 * Velocity template. generateActionFile first initializes the context from the classes path, and
 * only then reads getAllActionClassName, so the environment setup must come first. The two
 * template paths are shared static fields, so their setters only affect runs that start after the
 * setter call. writeFunction edits a source file in place through a RandomAccessFile. It scans for
 * the method and for the last closing brace, then overwrites that brace with the stub.
 */
package com.hh.frame.web.tool;

import com.hh.frame.web.cfg.HHWebContext;
import com.hh.frame.web.cfg.ParseConfig;
import com.hh.frame.web.util.PathUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * 后台自动生成 action文件
 * 
 */
public class GenerateActionTool {

	// 完整action模板
	private static String completeActionVM = "com/hh/frame/web/tool/vm/completeAction.vm";

	// 只有方法的模板
	private static String methodActionVM = "com/hh/frame/web/tool/vm/methodAction.vm";

	public static void generateActionFile() {
		// 初始化配置文件
		System.setProperty(HHWebContext.LOG_DIR, "");
		HHWebContext.setClassesPath(PathUtil.getClassesPath());
		ParseConfig.initEnvironmentNotCheck();

		// Each key is a class name that may carry a "!" suffix. Each value is the method name to
		// ensure, and it may be blank.
		Map<String, String> allActionClassName = HHWebContext.getAllActionClassName();
		Set<Map.Entry<String, String>> entries = allActionClassName.entrySet();
		for (Map.Entry<String, String> entry : entries) {
			String className = entry.getKey();
			if (StringUtils.isBlank(className)) {
				continue;
			}

			// Everything from the first "!" on is dropped, so "a.b.UserAction!list" resolves to
			// the class a.b.UserAction.
			int bangIndex = className.indexOf("!");
			if (bangIndex > -1) {
				className = className.substring(0, bangIndex);
			}

			// The path is relative to the working directory, so a.b.UserAction becomes
			// src/a/b/UserAction.java when the tool runs from the project root.
			String path = "src" + File.separator + className.replaceAll("\\.", "/") + ".java";
			File file = new File(path);

			// 处理已经存在的action类
			if (file.exists()) {
				String methodName = entry.getValue();
				if (StringUtils.isNotBlank(methodName)) {
					writeFunction(file, methodName);
				}
			} else {
				// 默认处理的action不需要生成
				String name = file.getName();
				// These three actions are never generated, even when their source is absent.
				if ("JspAction.java".equals(name) || "ChooseViewAction.java".equals(name)
						|| "ResourceAction.java".equals(name)) {
					continue;
				}

				// 处理不存在的action类
				Map<String, Object> params = new HashMap<>();
				int lastDotIndex = className.lastIndexOf(".");
				if (lastDotIndex > -1) {
					String packageName = className.substring(0, lastDotIndex);
					params.put("packageName", packageName);
					params.put("className", className.substring(lastDotIndex + 1, className.length()));
				} else {
					// 没有包路径，只设置类名
					params.put("className", className);
				}

				String methodName = entry.getValue();
				// With a method name, the method-only template is rendered first and writeFunction
				// then appends the method. Without one, the complete template is used.
				if (StringUtils.isNotBlank(methodName)) {
					// 如果有方法名，重新生成文件
					GenerateUtil.velocityWrite2File(file, params, methodActionVM);

					// 添加方法名
					writeFunction(file, methodName);
				} else {
					// 没有指定方法名的按照另外规则生成
					GenerateUtil.velocityWrite2File(file, params, completeActionVM);
				}

				System.out.println("生成文件: " + path);
			}
		}
	}

	/**
	 * 设置完整action模板
	 * 
	 * @param completeActionVM
	 */
	public static void setCompleteActionVM(String completeActionVM) {
		GenerateActionTool.completeActionVM = completeActionVM;
	}

	/**
	 * 设置只有方法的action模板
	 * 
	 * @param methodActionVM
	 */
	public static void setMethodActionVM(String methodActionVM) {
		GenerateActionTool.methodActionVM = methodActionVM;
	}

	@SuppressWarnings("resource")
	private static void writeFunction(File file, String methodName) {
		RandomAccessFile raf = null;
		try {

			raf = new RandomAccessFile(file, "rw");
			String line = null;
			long lastBracePos = 0;// 标记右括号位置
			boolean methodExists = false;
			while ((line = raf.readLine()) != null) {

				// methodName is spliced into the regex as written. Any line shaped like "public
				// void name(" stops the scan, and the file is left unchanged.
				boolean isMethodLine = line.matches("\\s*public\\s+void\\s+" + methodName + "\\s*\\(.*");
				if (isMethodLine) {
					methodExists = true;
					break;
				}
				// Only a line whose trimmed text is exactly "}" counts. Each such line moves
				// lastBracePos to the pointer just past it, so the last one wins.
				if ("}".equals(line.trim()))// 用来尽量保证找到最后一个右括号
				{
					lastBracePos = raf.getFilePointer();// 读出一个右括号就覆盖掉之前的lastBracePos
				}
			}

			// A brace position of 2 or less is too close to the start to step back over a line
			// terminator, so nothing is written.
			if (!methodExists && lastBracePos > 2) {

				// 如果最后一个字符正好是右花括号，则直接在当前的指针位置操作,否则，在lastBracePos-换行符的位置操作
				raf.seek(lastBracePos - 1);// 回退指针，
				// Take "}\r\n" with the brace at byte 100, so lastBracePos is 103. Byte 102 is
				// '\n' and byte 101 is '\r', so the pointer goes to 100. For "}\n" it goes to
				// lastBracePos-2. If the file ends with "}" and no newline, that brace is
				// overwritten directly.
				int read = raf.read();
				if (read == '}') {
					// 已经是右花括号了
					raf.seek(lastBracePos - 1);
				} else {
					// 不是右花括号，控制指针到换行符（\n或\r\n）前的右花括号处
					raf.seek(lastBracePos - 2);
					raf.seek(raf.read() == '\r' ? lastBracePos - 3 : lastBracePos - 2);
				}
				// The text ends with its own "}", which replaces the brace that was overwritten.
				String s = "	public void " + methodName
						+ "(HttpServletRequest request, HttpServletResponse response) throws Exception {\n" + "		//TODO 自动生成\n"
						+ "	}\n" + "\n" + "}";
				raf.write(s.getBytes("UTF-8"));

				System.out.println("添加方法: " + file.getAbsolutePath() + " --> " + methodName);
			}
		} catch (IOException e) {
			// I/O failures are only printed, and generation goes on with the next entry.
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
