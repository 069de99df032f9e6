/*
 * Wraps the SQL query and update helpers behind one static facade. Most calls follow the same
 * three steps: flatten a single ArrayList argument into bind parameters, log the statement under
 * the current request id, then delegate and rewrap any exception as BaseException. Bean-based
 * insert and update build their SQL through MappingUtil and pass it to executeUpdate, batch or
 * insertRetKey, while selectPage combines getCount with the bean select. The transaction methods
 * switch auto-commit on the caller's connection, and only commit or rollback turns it back on
 * after a start.
 */
package com.hh.frame.web.db;

import com.hh.frame.common.util.db.MappingUtil;
import com.hh.frame.common.util.db.RowBean;
import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.common.util.db.SqlQueryUtil;
import com.hh.frame.web.HHLogger;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.entity.Pagination;
import com.hh.frame.web.entity.PaginationList;
import com.hh.frame.web.exception.BaseException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作工具类
 */
public class WebDao {

    /**
     * 数据库查询
     * 
     * @param sql
     * @param params
     * @return List<Map<String, Object>> 结果集合(key -> 字段名,val -> 字段值)
     */
    public static List<Map<String, Object>> select(Connection conn, String sql, Object... params) throws BaseException {
        // Flattening comes first so that both the log call and the query see the expanded values;
        // each parameterised method below repeats this order.
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql: " + sql, params);

        try {
            // Any failure, SQLException included, reaches callers only as a BaseException that
            // wraps the original cause.
            return SqlQueryUtil.select(conn, sql, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 数据库查询
     * 
     * @param sql
     * @param params
     * @return List<Map<String, String>> 结果集合(key -> 字段名,val -> 字段值)
     */
    public static List<Map<String, String>> selectStrMapList(Connection conn, String sql, Object... params) throws BaseException {
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql: " + sql, params);

        try {
            // Same flow as the Object-valued select, but the helper returns each column value as a
            // String map.
            return SqlQueryUtil.selectStrMapList(conn, sql, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 数据库查询
     * 
     * @param sql
     * @param clazz
     * @param params
     * @return List<T> 结果对象集合
     */
    public static <T extends RowBean> List<T> select(Connection conn, String sql, Class<T> clazz, Object... params) throws BaseException {
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql: " + sql, params);

        try {
            // clazz must be a RowBean subtype; the mapping from row to object is left to
            // SqlQueryUtil.
            return SqlQueryUtil.select(conn, sql, clazz, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 数据库查询
     * 
     * @param conn
     * @param sql
     * @param clazz
     * @param pagination
     * @param params
     * @return PaginationList<T>
     * @throws BaseException
     */
    public static <T extends RowBean> PaginationList<T> selectPage(Connection conn, String sql, Class<T> clazz, Pagination pagination,
            Object... params) throws BaseException {
        // pageNum counts from 1: with pageSize 10 and pageNum 3 the query gets limit 10 offset 20,
        // and pageNum 1 gives offset 0.
        int pageSize = pagination.getPageSize();
        int pageNum = pagination.getPageNum();

        // The statement is nested inside a derived table below, so a trailing semicolon would end
        // up inside the parentheses; sql must be non-empty because its last character is read.
        if (sql.charAt(sql.length() - 1) == ';') {
            sql = sql.substring(0, sql.length() - 1);
        }
        // The total is counted on the unpaged statement with the same params, before limit and
        // offset are appended.
        int totalRows = getCount(conn, sql, params);

        // Only literal numbers are added after the inner query, so the caller's placeholders keep
        // their positions and the same params still line up.
        sql = new StringBuilder().append("select _t_.* from ( ").append(sql).append(" ) _t_ limit ").append(pageSize).append(" offset ")
                .append(pageSize * (pageNum - 1)).toString();
        List<T> list = select(conn, sql, clazz, params);

        // totalRows covers every matching row, while list holds only the requested page.
        return new PaginationList<T>(totalRows, list);
    }

    /**
     * 查询单条记录
     * 
     * @param conn
     * @param sql
     * @param params
     * @return Map<String,Object> 字段名 和 字段值
     * @throws BaseException
     */
    public static Map<String, Object> selectOne(Connection conn, String sql, Object... params) throws BaseException {
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql: " + sql, params);

        try {
            return SqlQueryUtil.selectOne(conn, sql, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 查询单条记录
     * 
     * @param conn
     * @param sql
     * @param params
     * @return Map<String,String> 字段名 和 字段值
     * @throws BaseException
     */
    public static Map<String, String> selectOneStrMap(Connection conn, String sql, Object... params) throws BaseException {
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql: " + sql, params);

        try {
            return SqlQueryUtil.selectOneStrMap(conn, sql, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 单条数据查询
     * 
     * @param sql
     * @param clazz
     * @param params
     * @return T
     */
    public static <T extends RowBean> T selectOne(Connection conn, String sql, Class<T> clazz, Object... params) throws BaseException {
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql: " + sql, params);

        try {
            return SqlQueryUtil.selectOne(conn, sql, clazz, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 插入数据操作，且返回id主键
     * 
     * @param sql 执行语句
     * @param params 参数
     * @return int 主键
     */
    public static int insertRetKey(Connection conn, String sql, Object... params) throws BaseException {
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql: " + sql, params);

        try {
            // Delegates to the int-key insert helper, so the result is the generated key rather
            // than a count of affected rows.
            return SqlExeUtil.intsertRetIntKey(conn, sql, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 单行数据插入
     * 
     * @param conn
     * @param rowBean
     * @param tableName
     * @return int 执行条数
     */
    public static int insert(Connection conn, RowBean rowBean, String tableName) throws BaseException {
        // MappingUtil turns the bean into a full statement, which executeUpdate then runs with no
        // bind parameters.
        String sql = MappingUtil.insertMapping(rowBean, tableName);
        return executeUpdate(conn, sql);
    }

    /**
     * 单行数据插入并返回key
     * 
     * @param conn
     * @param rowBean
     * @param tableName
     * @return int 主键
     */
    public static int insertRetKey(Connection conn, RowBean rowBean, String tableName) throws BaseException {
        String sql = MappingUtil.insertMapping(rowBean, tableName);
        // Reuses the SQL-based insertRetKey with an empty params array, so the generated statement
        // must be complete on its own.
        return insertRetKey(conn, sql);
    }

    /**
     * 更新数据
     * 
     * @param conn
     * @param rowBean
     * @param tableName
     * @param whereColumnName 更新条件字段名
     * @return int 执行条数
     */
    public static int update(Connection conn, RowBean rowBean, String tableName, String whereColumnName) throws BaseException {
        // whereColumnName picks which column forms the where condition of the generated update.
        String sql = MappingUtil.updateMapping(rowBean, tableName, whereColumnName);
        return executeUpdate(conn, sql);
    }

    /**
     * 执行更新语句
     * 
     * @param sql 执行语句
     * @param params 参数
     * @return int 执行条数
     */

    public static int executeUpdate(Connection conn, String sql, Object... params) throws BaseException {
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql: " + sql, params);

        try {
            return SqlExeUtil.executeUpdate(conn, sql, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 批量数据插入
     * 
     * @param conn
     * @param tableName
     * @param beanList
     * @return int[]
     * @throws BaseException
     */
    public static int[] batchInsert(Connection conn, String tableName, List<RowBean> beanList) throws BaseException {
        // One generated insert per bean; an empty beanList produces an empty list that is still
        // passed to batch.
        List<String> sqlList = new ArrayList<String>();
        for (RowBean bean : beanList) {
            String sql = MappingUtil.insertMapping(bean, tableName);
            sqlList.add(sql);
        }

        return batch(conn, sqlList);
    }

    /**
     * 批量操作
     * 
     * @param sqlList 执行语句集合
     * @return 每组语句执行结果集合
     */
    public static int[] batch(Connection conn, List<String> sqlList) throws BaseException {
        // The log preview stops once the buffer reaches 500 characters, but the statement that
        // crosses the limit is appended whole, so the preview can run past 500; the total count is
        // logged in every case.
        StringBuilder sb = new StringBuilder("Execute batch sql:\n");
        for (String sql : sqlList) {
            if (sb.length() >= 500) {
                sb.append("......\n");
                break;
            }

            sb.append(sql).append("\n");
        }

        sb.append("Total rows: ").append(sqlList.size());
        HHLogger.reqDebug(ReqBeanManager.getReqId(), sb.toString());

        try {
            // The batch runs plain SQL strings with no bind parameters, and the result holds one
            // count per statement.
            return SqlExeUtil.batchExecute(conn, sqlList);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * 执行sql语句统计返回count值
     * 
     * @param sql 执行语句
     * @return 返回count值
     */

    public static int getCount(Connection conn, String sql, Object... params) throws BaseException {
        params = listParams2Arr(params);
        HHLogger.reqDebug(ReqBeanManager.getReqId(), "Execute sql get count: " + sql, params);

        try {
            // selectPage calls this before paging, so it receives the unpaged statement and its
            // params.
            return SqlQueryUtil.getCountSql(conn, sql, params);
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * Lets callers pass a List where varargs are expected: if the only argument is exactly an
     * ArrayList, its elements become the parameters, so a list [5, "a"] binds 5 and "a". Other
     * List types, ArrayList subclasses, several arguments or null pass through unchanged.
     */
    private static Object[] listParams2Arr(Object... params) {
        if (params != null && params.length == 1 && params[0] != null && params[0].getClass() == ArrayList.class) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) params[0];
            params = list.toArray();
        }
        return params;
    }

    public static void startTransaction(Connection conn) throws BaseException {
        try {
            // Only a start on a connection in auto-commit mode does anything; calling it again
            // while auto-commit is off is a no-op, so nested starts share one transaction.
            if (conn.getAutoCommit()) {
                HHLogger.reqDebug(ReqBeanManager.getReqId(), "Start transaction");
                conn.setAutoCommit(false);
            }
        } catch (Exception e) {
            throw new BaseException("Start transaction failed", e);
        }
    }

    public static void rollbackTransaction(Connection conn) throws BaseException {
        // Takes the request id from ReqBeanManager for the log line, then delegates.
        rollbackTransaction(ReqBeanManager.getReqId(), conn);
    }

    public static void commitTransaction(Connection conn) throws BaseException {
        commitTransaction(ReqBeanManager.getReqId(), conn);
    }

    public static void commitTransaction(String reqId, Connection conn) throws BaseException {
        try {
            // Commits only while auto-commit is off; turning auto-commit back on afterwards
            // returns the connection to committing each statement for its next use.
            if (!conn.getAutoCommit()) {
                HHLogger.reqDebug(reqId, "Commit transaction");
                conn.commit();
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            throw new BaseException("Commit transaction failed", e);
        }
    }

    public static void rollbackTransaction(String reqId, Connection conn) throws BaseException {
        try {
            if (!conn.getAutoCommit()) {
                HHLogger.reqDebug(reqId, "Rollback transaction");
                // Rolls back, then turns auto-commit on again; if either step throws, the error is
                // wrapped with a rollback-specific message.
                conn.rollback();
                conn.setAutoCommit(true);
            }
        } catch (Exception e) {
            throw new BaseException("Rollback transaction failed", e);
        }
    }
}
