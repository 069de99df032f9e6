/*
 * Holds a module's id and jdbc id; a non-blank jdbc id makes ActionHandler.doAction run that
 * module's actions in a pooled transaction.
 */
package com.hh.frame.web.cfg;

public class Module {

	private String id;
	private String jdbcId;

	private String pcPath;

	Module(String id, String jdbcId) {
		this.id = id;
		this.jdbcId = jdbcId;
	}

	String getPcPath() {
		return pcPath;
	}

	void setPcPath(String pcPath) {
		this.pcPath = pcPath;
	}

	public String getId() {
		return id;
	}
	
	public String getJdbcId() {
		return jdbcId;
	}

}
