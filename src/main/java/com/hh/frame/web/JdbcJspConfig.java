/*
 * Runs the setup page that collects one JDBC pool at a time, for the pools ParseConfig lists as
 * needing setup. The static confJdbcNum holds how many pools are still unconfigured. The
 * constructor sets it from the list size, each distinct jdbcId submitted lowers it by one, and
 * inited is true at zero. doJspAction uses that count to pick the next jdbcId to ask for. doSubmit
 * checks the entered settings by opening a connection, then puts a WebJdbcBean into JdbcConfig's
 * map and writes it as an XML file under the classes path.
 */
package com.hh.frame.web;

import com.hh.frame.web.cfg.ParseConfig;
import com.hh.frame.web.db.ConnectionManager;
import com.hh.frame.web.db.JdbcConfig;
import com.hh.frame.web.entity.WebJdbcBean;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.exception.BaseRunException;
import com.hh.frame.web.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class JdbcJspConfig extends JspConfig {
    /**
     * This is static, so it is shared across instances and reset by the constructor;
     * JspConfig.getInstance caches one instance per id.
     */
    private static int confJdbcNum;
    /** 已配置的jdbcId */
    private static Set<String> confJdbcIds = new HashSet<>();

    protected JdbcJspConfig(String id) {
        super(id);
        confJdbcNum = ParseConfig.getNeedInitPools().size();
    }

    /**
     * 创建jdbc配置文件，特殊字符由XMLWriter转义
     */
    private static void createJdbcXml(WebJdbcBean jdbcBean, String filePath) {
        // Builds a jdbc root with seven parameter children keyed poolName, dbUrl, schema, user,
        // password, clazz and maxPoolSize. filePath is appended directly to
        // PathUtil.getClassesPath() with no separator added.
        try {
            // 创建文档
            Document document = DocumentHelper.createDocument();
            // 增加根节点
            Element jdbc = document.addElement("jdbc");
            // 增加参数-1
            Element poolName = jdbc.addElement("parameter");
            poolName.addAttribute("key", "poolName");
            poolName.addText(jdbcBean.getPoolName());
            // 增加参数-2
            Element dbUrl = jdbc.addElement("parameter");
            dbUrl.addAttribute("key", "dbUrl");
            dbUrl.addText(jdbcBean.getDbUrl());
            // 增加参数-3
            Element schema = jdbc.addElement("parameter");
            schema.addAttribute("key", "schema");
            schema.addText(jdbcBean.getSchema());
            Element user = jdbc.addElement("parameter");
            user.addAttribute("key", "user");
            user.addText(jdbcBean.getUser());
            // 增加参数-5
            Element password = jdbc.addElement("parameter");
            password.addAttribute("key", "password");
            password.addText(jdbcBean.getPassword());
            // 增加参数-6
            Element clazz = jdbc.addElement("parameter");
            clazz.addAttribute("key", "clazz");
            clazz.addText(jdbcBean.getClazz());
            Element maxPoolSize = jdbc.addElement("parameter");
            maxPoolSize.addAttribute("key", "maxPoolSize");
            // The int pool size is turned into text by string concatenation.
            maxPoolSize.addText(jdbcBean.getMaxPoolSize() + "");
            // 创建文件输出流
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding("UTF-8");
            File file = new File(PathUtil.getClassesPath() + filePath);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                XMLWriter writer = new XMLWriter(fos, format);
                // 转义&、<等字符，读取时由XML解析还原
                writer.setEscapeText(true);
                writer.write(document);
                // Closing the XMLWriter flushes the XML before try-with-resources closes the
                // stream.
                writer.close();
            }
        } catch (Exception e) {
            // Any failure, from building the document to writing the file, is rethrown unchecked
            // as BaseRunException.
            throw new BaseRunException(e);
        }
    }

    @Override
    String getJspPath() {
        return "/views/jdbc.jsp";
    }

    @Override
    String getSubmitUrl() {
        return "/configJdbc";
    }

    @Override
    void doJspAction(HttpServletRequest request, HttpServletResponse response) {
        LinkedHashMap<String, String> needInitPools = ParseConfig.getNeedInitPools();
        int size = needInitPools.size();
        String jdbcId = null;
        Iterator<String> iterator = needInitPools.keySet().iterator();
        // This relies on the LinkedHashMap keeping insertion order. With 3 pools and confJdbcNum 3
        // the loop runs once and picks the first key. After one pool is configured, confJdbcNum is
        // 2, the loop runs twice, and it picks the second key.
        for (int i = 0; i < size - confJdbcNum + 1; i++) {
            jdbcId = iterator.next();
        }
        request.setAttribute("jdbcId", jdbcId);
    }

    @Override
    boolean inited() {
        // Zero means every listed jdbcId has been submitted at least once.
        if (confJdbcNum == 0) {
            return true;
        }
        return false;
    }

    @Override
    void doSubmit(HttpServletRequest request, HttpServletResponse response) throws BaseException {
        String jdbcId = request.getParameter("jdbcId");
        String url = request.getParameter("db_url");
        String db_schema = request.getParameter("db_schema");
        String db_usr = request.getParameter("db_user");
        String db_pwd = request.getParameter("db_pwd");
        String maxPoolSize = request.getParameter("maxPoolSize");
        //clazz也必须是肯定的
        if (!ParseConfig.getNeedInitPools().containsKey(jdbcId)) {
            throw new BaseException("jdbc配置有误!");
        }
        // The test connection is closed again straight away by try-with-resources; a null
        // connection and a SQLException both give the same error message.
        try (Connection conn = ConnectionManager.getConnection(url, db_usr, db_pwd, db_schema)) {
            if (conn == null) {
                throw new BaseException();
            }
        } catch (BaseException | SQLException e) {
            throw new BaseException("jdbc配置有误!");
        }
        WebJdbcBean jdbcBean = new WebJdbcBean();
        // The driver class is fixed here and is not taken from the request.
        jdbcBean.setClazz("org.hhdbsql.Driver");
        jdbcBean.setDbUrl(url);
        jdbcBean.setPassword(db_pwd);
        jdbcBean.setSchema(db_schema);
        jdbcBean.setUser(db_usr);
        try {
            // A missing maxPoolSize makes Integer.valueOf throw NumberFormatException, and so does
            // a non-numeric one; both become BaseException.
            jdbcBean.setMaxPoolSize(Integer.valueOf(maxPoolSize));
        } catch (NumberFormatException e) {
            throw new BaseException("jdbc配置有误!");
        }
        jdbcBean.setPoolName(jdbcId);
        Map<String, WebJdbcBean> jdbcBeanMap = JdbcConfig.getJdbcBeanMap();
        // The bean goes into the shared map before the file is written, so InitDbSql.doInit can
        // later look it up by this jdbcId. If writing the file fails, the map is already updated
        // but the count is not lowered.
        jdbcBeanMap.put(jdbcId, jdbcBean);

        //创建文件
        LinkedHashMap<String, String> needInitPools = ParseConfig.getNeedInitPools();
        // The needInitPools value for a jdbcId is the relative path of its XML file.
        createJdbcXml(jdbcBean, needInitPools.get(jdbcId));
        // 同一jdbcId再次提交时只覆盖文件，不再计数
        if (confJdbcIds.add(jdbcId)) {
            confJdbcNum--;
        }
        HHLogger.info("已配置jdbc(%s)\n%s", jdbcBean.getPoolName(), jdbcBean.toString());
    }
}
