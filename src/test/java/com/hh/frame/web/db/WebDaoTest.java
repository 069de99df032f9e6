package com.hh.frame.web.db;

import static org.junit.Assert.assertEquals;

import com.hh.frame.common.util.db.RowBean;
import com.hh.frame.web.TestDb;
import com.hh.frame.web.entity.Pagination;
import com.hh.frame.web.entity.PaginationList;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebDaoTest {

	public static class Person extends RowBean {
		public Person() {
			addColumn(new String[] { "id", "name", "age" });
		}
	}

	private static Connection conn;

	@BeforeClass
	public static void createTable() throws Exception {
		TestDb.execute("create schema if not exists dao_test", "drop table if exists dao_test.person",
				"create table dao_test.person(id serial primary key, name varchar(50), age int)");
		conn = ConnectionManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD, "dao_test");
	}

	@AfterClass
	public static void close() throws Exception {
		ConnectionManager.close(conn);
	}

	@Test
	public void insertSelectUpdateAndPage() throws Exception {
		Person p = new Person();
		p.setValue("name", "O'Brien");
		p.setValue("age", "30");
		int id = WebDao.insertRetKey(conn, p, "person");
		assertEquals(1, WebDao.insert(conn, p, "person"));
		assertEquals(1, WebDao.executeUpdate(conn, "insert into person(name, age) values (?, ?)", "张三", 5));

		List<Map<String, Object>> rows = WebDao.select(conn, "select name, age from person where id = ?", id);
		assertEquals("O'Brien", rows.get(0).get("name"));
		assertEquals(30, rows.get(0).get("age"));

		Person one = WebDao.selectOne(conn, "select * from person where id = ?", Person.class, id);
		one.setValue("age", "31");
		assertEquals(1, WebDao.update(conn, one, "person", "id"));
		assertEquals("31", WebDao.selectOneStrMap(conn, "select age from person where id = ?", id).get("age"));

		PaginationList<Person> page = WebDao.selectPage(conn, "select * from person order by id;", Person.class, new Pagination(2, 2));
		assertEquals(3, page.getTotal());
		assertEquals(1, page.getList().size());
		assertEquals("张三", page.getList().get(0).getValue("name"));
	}
}
