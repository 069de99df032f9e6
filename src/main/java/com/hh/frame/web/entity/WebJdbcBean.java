/*
 * JdbcBean extended with the pool name that keys JdbcConfig's map and the maximum pool size; both
 * are read from the poolName and maxPoolSize parameters.
 */
package com.hh.frame.web.entity;

import com.hh.frame.common.base.JdbcBean;

/**
 * 带连接池名称和连接池大小的jdbc配置
 */
public class WebJdbcBean extends JdbcBean {

	private String poolName;
	/**
	 * Stays 0 when the file has no maxPoolSize parameter.
	 */
	private int maxPoolSize;

	public String getPoolName() {
		return poolName;
	}

	public void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}
}
