/*
 * Renders a Velocity template found on the classpath into a UTF-8 file, creating the file's parent
 * directories first. Any failure surfaces as an unchecked BaseRunException carrying the file path
 * and the cause's message.
 */
package com.hh.frame.web.tool;

import com.hh.frame.web.exception.BaseRunException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;

/**
 * 代码生成的模板工具
 */
public class GenerateUtil {

	/**
	 * <pre>
	 * 方法说明：用类路径下的velocity模板生成文件，必要时创建目录
	 * </pre>
	 */
	public static void velocityWrite2File(File file, Map<String, Object> params, String template) {
		// A new engine on each call, set to load templates only from the classpath, so template
		// names are classpath paths.
		VelocityEngine engine = new VelocityEngine();
		engine.setProperty(RuntimeConstants.RESOURCE_LOADERS, "classpath");
		engine.setProperty("resource.loader.classpath.class", ClasspathResourceLoader.class.getName());
		engine.init();
		try {
			// 先加载模板，模板有误时不留下空文件
			Template vm = engine.getTemplate(template, "UTF-8");
			// getAbsoluteFile gives a parent even for a bare name like "A.java". The result of
			// mkdirs is not checked; a failure shows up when the stream is opened.
			file.getAbsoluteFile().getParentFile().mkdirs();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
				vm.merge(new VelocityContext(params), writer);
			}
		} catch (Exception e) {
			// Only the cause's message goes into the new exception, not the cause itself.
			throw new BaseRunException("生成文件%s失败: %s", file.getPath(), e.getMessage());
		}
	}
}
