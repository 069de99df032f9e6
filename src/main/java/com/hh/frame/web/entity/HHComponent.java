/*
 * Mutable description of one web component: its id, class name, URL mapping, load-on-startup order
 * and a description.
 */
package com.hh.frame.web.entity;

/**
 * application.xml中components节点下的一个web组件(servlet, filter, listener)
 */
public class HHComponent {

	private String id;
	private String className;
	private String mapping;
	/**
	 * Stays 0 when never set.
	 */
	private int loadOnStartup;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	public int getLoadOnStartup() {
		return loadOnStartup;
	}

	public void setLoadOnStartup(int loadOnStartup) {
		this.loadOnStartup = loadOnStartup;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
