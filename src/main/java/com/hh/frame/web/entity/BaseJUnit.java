/*
 * Sets up logging and a database pool from a jdbc XML file so JUnit subclasses can get
 * connections. The pool is registered under the fixed id "junit_test" only if no pool with that id
 * exists yet.
 */
package com.hh.frame.web.entity;

import com.hh.frame.common.util.LM;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.cfg.HHWebContext;
import com.hh.frame.web.db.ConnectionManager;
import com.hh.frame.web.db.DbPool;
import com.hh.frame.web.db.JdbcConfig;
import com.hh.frame.web.db.PoolManager;
import com.hh.frame.web.exception.BaseException;

import java.sql.Connection;

public class BaseJUnit {
	private DbPool dbPool;
	
	public BaseJUnit(String jdbcXmlPath) throws BaseException{
		this(jdbcXmlPath,1);
	}
	
	public BaseJUnit(String jdbcXmlPath,int poolSize) throws BaseException{
		System.setProperty(HHWebContext.LOG_DIR, "");
		LM.setLogger(LM.Model.SQL_UTIL.name(), LM.newLogger("hhlog"));
		dbPool = new DbPool(JdbcConfig.getJdbcBeanByConfig(jdbcXmlPath));
		// Later instances skip registration and leave ReqBeanManager's pool id as it was, yet
		// their getConnection still draws from their own pool.
		if(PoolManager.existsDbPool("junit_test")){
			return;
		}
		PoolManager.addDbPool("junit_test", dbPool);
		ReqBeanManager.setPoolId("junit_test");
	}
	
	protected Connection getConnection() throws BaseException{
		return ConnectionManager.getConnection(dbPool);	
	}


}
