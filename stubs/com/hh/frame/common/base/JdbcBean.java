// Stand-in for the maker's jdbc settings bean (com.hh.frame.common.base.JdbcBean).
package com.hh.frame.common.base;

public class JdbcBean {

	private String dbUrl;
	private String schema;
	private String user;
	private String password;
	private String clazz;

	public String getDbUrl() {
		return dbUrl;
	}

	public void setDbUrl(String dbUrl) {
		this.dbUrl = dbUrl;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	@Override
	public String toString() {
		return "dbUrl=" + dbUrl + ", schema=" + schema + ", user=" + user + ", clazz=" + clazz;
	}
}
