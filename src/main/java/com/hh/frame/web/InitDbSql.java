/*
 * Sets up each configured database and marks database setup as done. jspConfig hands a request to
 * the shared JdbcJspConfig page until every pool has been configured. doInit takes each script
 * path to jdbcId pair. For each pair it opens a JDBC connection from that id's WebJdbcBean,
 * creates the bean's schemas and sets the search path, runs the script file, and commits. Once
 * every pair has committed, it sets the "dbSql" init node to inited.
 */
package com.hh.frame.web;

import com.hh.frame.common.util.db.SqlExeUtil;
import com.hh.frame.web.cfg.HHWebContext;
import com.hh.frame.web.core.InitConfig;
import com.hh.frame.web.db.JdbcConfig;
import com.hh.frame.web.entity.WebJdbcBean;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.util.WebXmlUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.xml.sax.SAXException;

public class InitDbSql implements InitConfig {
    @Override
    public boolean jspConfig(HttpServletRequest request, HttpServletResponse response) throws ServletException, BaseException, IOException {
        // getInstance returns null when the subclass cannot be built, and that is reported here as
        // not inited.
        JspConfig jspConf = JspConfig.getInstance(JdbcJspConfig.class,"JdbcJspConfig");
        if(jspConf==null){
            return false;
        }
        // The flag is read before handleRequest runs, so a submit in this request that configures
        // the last pool still returns false for this call.
        boolean inited = jspConf.inited();
        if(!inited){
            jspConf.handleRequest(request,response);
        }
        return inited;
    }

    @Override
    public void doInit() throws ServletException, IOException, BaseException {
        // The map includes the beans that JdbcJspConfig.doSubmit puts in under each jdbcId.
        Map<String, WebJdbcBean> jdbcBeanMap = JdbcConfig.getJdbcBeanMap();
        Map<String, String> sqlScriptJdbcMap = HHWebContext.getSqlScriptJdbcMap();
        Set<Map.Entry<String, String>> entries = sqlScriptJdbcMap.entrySet();

        // conn is declared outside the loop so the catch and finally blocks can roll back or close
        // the connection of the entry that failed.
        Connection conn = null;
        File file = null;
        try {
            for(Map.Entry<String, String> entry:entries) {
                String jdbcId = entry.getValue();
                // If a jdbcId has no bean, this is null and the next line throws a
                // NullPointerException, which is caught below as a RuntimeException and reported
                // as a ServletException.
                WebJdbcBean webJdbcBean = jdbcBeanMap.get(jdbcId);
                //连接数据库
                Properties props = new Properties();
                props.setProperty("user", webJdbcBean.getUser());
                props.setProperty("password", webJdbcBean.getPassword());
                Class.forName(webJdbcBean.getClazz());
                conn = DriverManager.getConnection(webJdbcBean.getDbUrl(), props);
                // Auto-commit is off so that the schema statements and the script are committed
                // together, or rolled back in the catch block.
                conn.setAutoCommit(false);
                List<String> sqlsList = new ArrayList<>();
                //创建schema
                String[] schemas = webJdbcBean.getSchema().split(",");
                String createSchemaSql = "create schema if not exists %s";
                for (String schema : schemas) {
                    sqlsList.add(String.format(createSchemaSql, schema));
                }
                sqlsList.add("set search_path to " + webJdbcBean.getSchema());
                SqlExeUtil.batchExecute(conn, sqlsList);

                //执行脚本
                file = new File(entry.getKey());
                // BaseException matches neither catch clause, so it leaves the method with no
                // rollback; only the finally block closes the connection.
                if (!file.exists()) {
                    throw new BaseException(String.format("初始化数据库时，找不到对应的sql脚本==>%s", entry.getKey()));
                }
                String sqls = FileUtils.readFileToString(file, "UTF-8");
                HHLogger.info("正在执行数据库初始化脚本-->%s！", file.getPath());
                // The script is cut at every ';', and each piece is run as its own statement in
                // one batch.
                String[] splits = sqls.split(";");
                sqlsList = Arrays.asList(splits);
                SqlExeUtil.batchExecute(conn, sqlsList);

                conn.commit();
                // The connection is closed on each pass, so the finally block only closes a
                // connection that was left open by a failure.
                conn.close();
                HHLogger.info("数据库初始化脚本执行成功-->%s！", file.getPath());
            }
            //最后修改init节点数据
            WebXmlUtil.updateInitAttribute("dbSql","inited","true");
        } catch (RuntimeException | SQLException | ClassNotFoundException e) {
            // If the rollback itself fails, that message replaces the original error.
            try {
                if (conn != null && !conn.isClosed()) {
                    conn.rollback();
                }
            } catch (SQLException e1) {
                throw new ServletException(String.format("数据库初始化失败后，回滚失败\n%s", e1.getMessage()));
            }
            throw new ServletException(String.format("数据库初始化失败！\n%s", e.getMessage()));
        } catch (SAXException | ParserConfigurationException e) {
            throw new ServletException(String.format("修改init节点属性失败！\n%s", e.getMessage()));
        } finally {
            // A close failure thrown here replaces any exception already leaving the try block.
            try {
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (SQLException e) {
                throw new ServletException(e);
            }
        }
    }
}
