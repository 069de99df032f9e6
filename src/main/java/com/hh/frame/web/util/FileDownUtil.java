/*
 * Streams a file on the server to the HTTP response as an attachment. The first block validates
 * the path and converts failures into BaseException. The second block opens the file and the
 * response stream together in try-with-resources, so both are closed. It then picks a header-safe
 * file name for the client and copies the bytes.
 */
package com.hh.frame.web.util;

import com.hh.frame.web.exception.BaseException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 文件下载的工具类
 * 
 */
public class FileDownUtil {

	/**
	 * 文件下载
	 * @param filePath  文件地址
	 * @param fileName  空-文件原名
	 * @param request
	 * @param response
	 * @throws BaseException
	 */
	public static void downloadFile(String filePath, String fileName,
			HttpServletRequest request, HttpServletResponse response)
			throws BaseException {

		File file = null;

		try {

			request.setCharacterEncoding("UTF-8");
			response.setContentType("application/octet-stream");

			if (StringUtils.isBlank(filePath) || response == null) {
				throw new BaseException("下载请求参数有误！");
			}

			// The path's characters are taken as ISO-8859-1 bytes and decoded again as UTF-8. This
			// undoes a Latin-1 decoding of what were UTF-8 bytes.
			filePath = new String(filePath.getBytes("ISO-8859-1"), "utf-8");
			file = new File(filePath);

			if (!file.exists() || file.isDirectory()) {
				throw new BaseException("您请求的文件不存在或者路径有误！");
			}

		} catch (BaseException e) {
			// 继续抛出
			throw e;
		} catch (UnsupportedEncodingException e) {
			throw new BaseException(e);
		}

		// 文件读取与下载
		try (InputStream is = new FileInputStream(file);
				ServletOutputStream out = response.getOutputStream()) {
			// A blank fileName falls back to the last path segment, so /data/a/report.pdf is sent
			// as report.pdf.
			if (StringUtils.isBlank(fileName)) {
				fileName = FilenameUtils.getName(filePath);
			}
			
			String userAgent = StringUtils.defaultString(request.getHeader("User-Agent")).toUpperCase();
			// For IE and Edge agents the name is URL-encoded, and "+" becomes "%20" because
			// URLEncoder turns spaces into "+". Other agents get the UTF-8 bytes carried as
			// Latin-1 characters in the header.
			if (userAgent.contains("MSIE") || userAgent.contains("TRIDENT")
					|| userAgent.contains("EDGE")) {
				fileName = URLEncoder.encode(fileName, "utf-8");
				fileName = fileName.replace("+", "%20");
			} else {
				fileName = new String(fileName.getBytes("utf-8"), "ISO8859-1");
			}

			response.setHeader("Content-disposition", "attachment; filename="
					+ fileName);

			int data = -1;
			// The copy runs one byte at a time through the streams.
			while ((data = is.read()) != -1) {
				out.write(data);
			}
		} catch (FileNotFoundException e) {
			throw new BaseException("下载文件不存在！");
		} catch (Exception e) {
			throw new BaseException("下载文件出现异常！");
		} 

	}

}
