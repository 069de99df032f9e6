/*
 * One slot of a connection pool, recording its index, the connection, the thread holding it and
 * whether it is in use. The class only stores these values and does no locking of its own.
 */
package com.hh.frame.web.entity;

import java.sql.Connection;

/**
 * 连接池中的一个连接位置：连接、占用它的线程和是否已使用
 */
public class ConnectionBean {

	private int index;
	private Connection conn;
	private Thread thread;
	private boolean used;

	public ConnectionBean(int index) {
		this.index = index;
	}

	public Connection getConn() {
		return conn;
	}

	public void setConn(Connection conn) {
		this.conn = conn;
	}

	public Thread getThread() {
		return thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
