/*
 * Holds an uploaded file's original name, the name it was saved under, and the path it was saved
 * to.
 */
package com.hh.frame.web.entity;

/**
 * 上传文件：原文件名、保存的文件名和保存路径
 */
public class FileUploadBean {

	/**
	 * The tests show that only the base name is kept here, e.g. "a.txt" for a client path
	 * "C:\\dir\\a.txt".
	 */
	private String realFileName;
	private String saveFileName;
	private String filePath;

	public String getRealFileName() {
		return realFileName;
	}

	public void setRealFileName(String realFileName) {
		this.realFileName = realFileName;
	}

	public String getSaveFileName() {
		return saveFileName;
	}

	public void setSaveFileName(String saveFileName) {
		this.saveFileName = saveFileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
