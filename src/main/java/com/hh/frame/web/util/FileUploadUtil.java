/*
 * Saves the files from a multipart request under the web root. Every public overload funnels into
 * the private Collection<Part> version, with file_temp as the default directory and FileUploadBean
 * as the default bean type. Each file gets a generated name and is described by a bean holding the
 * original name, saved name and path. The bean is also kept in a static concurrent map keyed by
 * saved name. Later code can find it with getFileUploadBean, and entries stay in the map until
 * removeTempData is called.
 */
package com.hh.frame.web.util;

import com.hh.frame.web.cfg.HHWebContext;
import com.hh.frame.web.entity.FileUploadBean;
import com.hh.frame.web.exception.BaseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import org.apache.commons.lang3.StringUtils;

public class FileUploadUtil {

	private final static String DEFAULT_DIR = "file_temp";

	/**
	 * 保存上传的文件名，这里的文件名是唯一的，避免重复
	 */
	private static Map<String, FileUploadBean> tempFileMap = new ConcurrentHashMap<>();

	public static <T extends FileUploadBean> List<T> uploadFiles(
			HttpServletRequest request, String fileUploadDir, Class<T> clazz)
			throws BaseException {

		Collection<Part> parts = null;
		try {
			request.setCharacterEncoding("utf-8");
			parts = request.getParts();
		} catch (IOException | ServletException e) {
			throw new BaseException("获取文件操作类对象(Part)失败");
		}

		return uploadFiles(parts, fileUploadDir, clazz);
	}

	public static List<FileUploadBean> uploadFiles(HttpServletRequest request,
			String fileUploadDir) throws BaseException {

		return uploadFiles(request, fileUploadDir, FileUploadBean.class);
	}

	public static List<FileUploadBean> uploadFiles(HttpServletRequest request)
			throws BaseException {

		return uploadFiles(request, DEFAULT_DIR, FileUploadBean.class);
	}

	public static <T extends FileUploadBean> List<T> uploadFiles(
			HttpServletRequest request, Class<T> clazz) throws BaseException {

		return uploadFiles(request, DEFAULT_DIR, clazz);
	}

	private static <T extends FileUploadBean> List<T> uploadFiles(
			Collection<Part> parts, String fileUploadDir, Class<T> clazz)
			throws BaseException {

		// The directory gets exactly one leading and one trailing separator. With "/" as the
		// separator, both "upload" and "/upload/" become "/upload/".
		fileUploadDir = (fileUploadDir.startsWith(File.separator) ? ""
				: File.separator)
				+ fileUploadDir
				+ (fileUploadDir.endsWith(File.separator) ? "" : File.separator);

		List<T> list = new ArrayList<>();
		T bean = null;
		Part part = null;
		String realFileName = null;
		String saveFileName = null;
		String filePath = null;

		try {
			File file = new File(HHWebContext.getWebRootPath() + fileUploadDir);
			if (!file.exists()) {
				file.mkdirs();
			}

			for (Iterator<Part> it = parts.iterator(); it.hasNext();) {
				
				part = it.next();
				// A bean is created for every part, including skipped form fields, so T needs an
				// accessible no-arg constructor.
				bean = clazz.newInstance();

				realFileName = getFileName(part
						.getHeader("content-disposition"));
				// A null name marks an ordinary form field, which is not saved.
				if (realFileName == null) {
					continue;
				}
				saveFileName = getNewFileName(realFileName);
				filePath = fileUploadDir + saveFileName;

				part.write(HHWebContext.getWebRootPath() + filePath);

				bean.setRealFileName(realFileName);
				bean.setSaveFileName(saveFileName);
				// Spaces are backslash-escaped only in the stored path. part.write above used the
				// unescaped path.
				bean.setFilePath(HHWebContext.getWebRootPath().replaceAll(" ", "\\ ") + filePath);

				// The saved name doubles as the lookup key for getFileUploadBean and
				// removeTempData.
				tempFileMap.put(saveFileName, bean);

				list.add(bean);
			}

		} catch (InstantiationException | IllegalAccessException e) {
			throw new BaseException("反射实例化对象失败");
		} catch (IOException e) {
			throw new BaseException("上传错误：" + e.getMessage());
		}

		return list;
	}

	public static String getNewFileName(String fileName) throws BaseException {

		if (StringUtils.isBlank(fileName)) {
			throw new BaseException("文件名不存在");
		}

		String suffix = "";

		// The suffix starts at the last dot, so "a.b.txt" keeps ".txt". Any suffix starting with
		// ".jsp", such as ".jspx", is dropped.
		int index = fileName.indexOf(".");
		if (index > -1) {
			suffix = fileName.substring(fileName.lastIndexOf("."),
					fileName.length());
		}
		// jsp等由容器执行的后缀不保留，避免上传的文件在web目录下被执行
		if (suffix.toLowerCase().startsWith(".jsp")) {
			suffix = "";
		}

		Calendar cal = Calendar.getInstance();
		Random rd = new Random();
		// The original full name is kept and extended, so "a.txt" is saved as
		// "a.txt_<millis><0-99>.txt".
		return fileName + "_" + cal.getTimeInMillis() + rd.nextInt(100)
				+ suffix;
	}

	private static String getFileName(String header) {
		/**
		 * content-disposition:form-data; name="file"; filename="aa.txt"
		 */
		String[] segments = header.split(";");
		// 普通表单字段没有filename部分
		if (segments.length < 3) {
			return null;
		}
		String[] nameValue = segments[2].split("=");
		// 获取文件名，去掉浏览器可能带上的路径部分
		String fileName = nameValue[1]
				.substring(Math.max(nameValue[1].lastIndexOf("\\"), nameValue[1].lastIndexOf("/")) + 1).replaceAll(
						"\"", "");
		return fileName;
	}

	public static void removeTempData(String saveFileName) {
		tempFileMap.remove(saveFileName);
	}

	public static FileUploadBean getFileUploadBean(String saveFileName) {
		return tempFileMap.get(saveFileName);
	}
}
