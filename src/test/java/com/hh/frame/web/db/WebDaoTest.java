/*
 * Exercises WebDao on one connection to schema dao_test that all tests share. The table person is
 * recreated once before the class and the connection is closed after it, so rows from one test
 * stay visible to the others. Each test therefore filters by its own name values: O'Brien and
 * page, batch, or tx.
 */
package com.hh.frame.web.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hh.frame.common.util.db.RowBean;
import com.hh.frame.web.TestDb;
import com.hh.frame.web.entity.Pagination;
import com.hh.frame.web.entity.PaginationList;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebDaoTest {

	/**
	 * Row bean with the columns id, name and age; age is set and read as a string.
	 */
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

	private static Person person(String name, String age) {
		Person p = new Person();
		p.setValue("name", name);
		p.setValue("age", age);
		return p;
	}

	@Test
	public void insertSelectUpdateAndPage() throws Exception {
		// The quote in the name checks that the value reaches the database and comes back
		// unchanged.
		int id = WebDao.insertRetKey(conn, person("O'Brien", "30"), "person");
		assertEquals(1, WebDao.insert(conn, person("page", "1"), "person"));
		assertEquals(1, WebDao.executeUpdate(conn, "insert into person(name, age) values (?, ?)", "page", 2));

		List<Map<String, Object>> rows = WebDao.select(conn, "select name, age from person where id = ?", id);
		assertEquals("O'Brien", rows.get(0).get("name"));
		// select keeps the column type, so age comes back as the Integer 30, while
		// selectStrMapList gives the string 30.
		assertEquals(30, rows.get(0).get("age"));
		assertEquals("30", WebDao.selectStrMapList(conn, "select age from person where id = ?", id).get(0).get("age"));
		assertEquals("O'Brien", WebDao.select(conn, "select * from person where id = ?", Person.class, id).get(0).getValue("name"));
		assertEquals(30, WebDao.selectOne(conn, "select age from person where id = ?", id).get("age"));
		// selectOne returns null when no row matches.
		assertNull(WebDao.selectOne(conn, "select * from person where id = -1"));

		Person one = WebDao.selectOne(conn, "select * from person where id = ?", Person.class, id);
		one.setValue("age", "31");
		assertEquals(1, WebDao.update(conn, one, "person", "id"));
		assertEquals("31", WebDao.selectOneStrMap(conn, "select age from person where id = ?", id).get("age"));

		// Two rows are named page, with ages 1 and 2. Despite the trailing semicolon, total counts
		// both rows while the list holds one row, with age 2.
		PaginationList<Person> page = WebDao.selectPage(conn, "select * from person where name = 'page' order by age;", Person.class,
				new Pagination(1, 2));
		assertEquals(2, page.getTotal());
		assertEquals(1, page.getList().size());
		assertEquals("2", page.getList().get(0).getValue("age"));
	}

	@Test
	public void batchesAndListParameters() throws Exception {
		List<RowBean> beans = Arrays.asList(person("batch", "1"), person("batch", "2"));
		// Each bean inserts one row, so each entry of the result is 1.
		assertArrayEquals(new int[] { 1, 1 }, WebDao.batchInsert(conn, "person", beans));
		// The blank second statement adds no entry; the single result counts the two batch rows
		// updated.
		assertArrayEquals(new int[] { 2 }, WebDao.batch(conn, Arrays.asList("update person set age = age + 10 where name = 'batch'", " ")));
		// After the update the batch ages are 11 and 12, so one row matches. insertRetKey reuses
		// the same list to add a second match.
		List<Object> params = new ArrayList<>(Arrays.asList("batch", 11));
		assertEquals(1, WebDao.getCount(conn, "select * from person where name = ? and age = ?", params));
		assertTrue(WebDao.insertRetKey(conn, "insert into person(name, age) values (?, ?)", params) > 0);
		assertEquals(2, WebDao.getCount(conn, "select * from person where name = ? and age = ?", params));
	}

	@Test
	public void transactionCommitsOrRollsBack() throws Exception {
		// A rollback discards the insert, leaving a count of 0; the same steps with a commit leave
		// 1.
		WebDao.startTransaction(conn);
		WebDao.executeUpdate(conn, "insert into person(name) values ('tx')");
		WebDao.rollbackTransaction(conn);
		assertEquals(0, WebDao.getCount(conn, "select * from person where name = 'tx'"));
		WebDao.startTransaction(conn);
		WebDao.executeUpdate(conn, "insert into person(name) values ('tx')");
		WebDao.commitTransaction(conn);
		assertEquals(1, WebDao.getCount(conn, "select * from person where name = 'tx'"));
	}
}
