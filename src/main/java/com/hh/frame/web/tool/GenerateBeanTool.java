/*
 * Generates RowBean subclasses from SQL queries. Each beanMap entry maps a class name to a query,
 * and the query runs only so its result metadata can be read. Column names are read twice, once
 * for the columnNames array and once for the accessors. Both reads drop duplicates the same way,
 * so getter index i points at columnNames[i]. The Connection overload closes the connection when
 * it finishes, and the jdbc-path overload hands its fresh connection over to it.
 */
package com.hh.frame.web.tool;

import com.hh.frame.common.util.db.RowBean;
import com.hh.frame.web.db.ConnectionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenerateBeanTool {

	/**
	 * 根据数据库配置文件获取连接，生成bean的java文件
	 * 
	 * @param jdbcXmlPath
	 * @param packageName
	 * @param beanMap
	 */
	public static void generateBeanJava(String jdbcXmlPath, String packageName, Map<String, String> beanMap) {
		try {
			// There is no close here, because the overload below closes this connection in its
			// finally block.
			Connection conn = ConnectionManager.getConnection(jdbcXmlPath);
			generateBeanJava(conn, packageName, beanMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	public static void generateBeanJava(Connection conn, String packageName, Map<String, String> beanMap) {
		try {
			Set<Map.Entry<String, String>> entrySet = beanMap.entrySet();
			// The loop sits inside the try, so one failing bean stops the remaining entries.
			for (Map.Entry<String, String> entry : entrySet) {
				String beanName = entry.getKey();
				String sql = entry.getValue();
				generateBeanJava(conn, packageName, beanName, sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private static void generateBeanJava(Connection conn, String packageName, String beanName, String sql)
			throws Exception {
		Class<?> rowBeanClass = RowBean.class;
		StringBuffer sb = new StringBuffer();
		// 设置包名
		sb.append("package " + packageName + ";\n\n");

		// 要引用的类
		sb.append(String.format("import %s;\n\n", rowBeanClass.getName()));
		// 类名和继承
		sb.append(String.format("public class %s extends %s {\n", beanName, rowBeanClass.getSimpleName()));

		// 构造函数和列名数组
		sb.append(genInitFun(beanName));
		// The column array is emitted before the constructor and accessors use it by name and
		// index.
		sb.append(genColNames(conn, sql));

		// 生成函数
		sb.append(genFun(conn, sql));
		sb.append("}\n");

		// Package com.a.bean resolves to <cwd>/src/com/a/bean, and the file is named after the
		// bean.
		String savePath = new File("src").getAbsolutePath() + "/" + packageName.replaceAll("\\.", "/");
		writeToFile(sb.toString(), savePath, beanName);

	}

	/**
	 * 将内容写到文件中
	 * 
	 * @param content
	 * @param path
	 * @param beanName
	 */
	private static void writeToFile(String content, String path, String beanName) {
		FileOutputStream fos = null;
		File file = new File(path + File.separator + beanName + ".java");
		// An existing file is never overwritten. To regenerate it, delete it first.
		if (file.exists()) {
			return;
		}

		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
			System.out.println("生成文件: " + file.getAbsolutePath());
			fos = new FileOutputStream(file);
			// The content is encoded with the platform default charset.
			fos.write(content.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static String genColNames(Connection conn, String sql) throws SQLException {
		StringBuffer sb = new StringBuffer();
		sb.append("	private String[] columnNames={");

		String[] colNames = getColumnNames(conn, sql);
		for (int i = 0; i < colNames.length; i++) {
			// Names are quoted as they come from the metadata, and they are not escaped.
			sb.append("\"" + colNames[i] + "\"");
			if (i != colNames.length - 1) {
				sb.append(",");
			}
		}

		sb.append("};\n\n");
		return sb.toString();
	}

	private static String genFun(Connection conn, String sql) throws SQLException {
		StringBuffer sb = new StringBuffer();
		String[] colNames = getColumnNames(conn, sql);
		for (int i = 0; i < colNames.length; i++) {
			// 首字母大写
			colNames[i] = colNames[i].toLowerCase();

			String begin = colNames[i].substring(0, 1).toUpperCase();
			colNames[i] = begin + colNames[i].substring(1, colNames[i].length());

			// getter
			sb.append(String.format("	public String get%s() {\n", colNames[i]));
			sb.append(String.format("		return super.getValue(columnNames[%d]);\n", i));
			sb.append("	}\n\n");

			// setter
			sb.append(String.format("	public void set%s(String value) {\n", colNames[i]));
			sb.append(String.format("		super.setValue(columnNames[%d], value);\n", i));
			sb.append("	}\n\n");

		}

		return sb.toString();

	}

	/**
	 * Only the ResultSet metadata is used, and no rows are read. Closing the statement in the
	 * finally block also closes its ResultSet under JDBC rules.
	 */
	private static String[] getColumnNames(Connection conn, String sql) throws SQLException {
		Statement stmt = null;
		try {
			// 生成查询
			stmt = conn.createStatement();
			ResultSet rs = stmt.executeQuery(sql);

			// 生成列
			ResultSetMetaData rsmd = rs.getMetaData();
			int columnCount = rsmd.getColumnCount();

			List<String> list = new ArrayList<String>();
			for (int i = 0; i < columnCount; i++) {
				// The column label, meaning the alias, is preferred, and the raw column name is
				// the fallback when the label is null.
				String columnName = rsmd.getColumnLabel(i + 1);
				if (columnName == null) {
					columnName = rsmd.getColumnName(i + 1);
				}

				// A name is kept only if it does not appear later. So ID, NAME, ID yields NAME,
				// ID, which keeps the last occurrence and shifts the order.
				boolean repeat = false;
				for (int j = i + 1; j < columnCount; j++) {
					String tempName = rsmd.getColumnLabel(j + 1);
					if (tempName == null) {
						tempName = rsmd.getColumnName(j + 1);
					}
					if (columnName.equals(tempName)) {
						repeat = true;
						break;
					}
				}

				if (!repeat) {
					list.add(columnName);
				}
			}

			String[] columnNames = new String[list.size()];

			return list.toArray(columnNames);
		} catch (SQLException e) {
			e.printStackTrace();
			// The exception is printed and rethrown, so the caller's bean generation aborts.
			throw e;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}

	}

	private static String genInitFun(String beanName) {
		StringBuffer sb = new StringBuffer();

		sb.append(String.format("	public %s() {\n", beanName));
		// The generated constructor passes the columnNames array to the inherited addColumn.
		sb.append("		super.addColumn(columnNames);\n");
		sb.append("	}\n\n");

		return sb.toString();
	}
}
