/*
 * Immutable description of one init entry: its id, its class, whether it is marked inited, and the
 * id it depends on.
 */
package com.hh.frame.web.entity;

/**
 * application.xml中inits节点下的一个init配置
 */
public class GlobalConfig {

	private String id;
	private String clazz;
	private boolean inited;
	private String depend;

	public GlobalConfig(String id, String clazz, boolean inited, String depend) {
		this.id = id;
		this.clazz = clazz;
		this.inited = inited;
		this.depend = depend;
	}

	public String getClazz() {
		return clazz;
	}

	public boolean isInited() {
		return inited;
	}
}
