/*
 * Runs RowBeanDao inserts, selects, a page, an update and a delete on a freshly created table
 * row_test.book through a direct connection. Rows use an empty BaseRow subclass whose values are
 * set by column name.
 */
package com.hh.frame.web.db;

import static org.junit.Assert.assertEquals;

import com.hh.frame.row.base.BaseRow;
import com.hh.frame.web.TestDb;
import com.hh.frame.web.entity.Pagination;
import com.hh.frame.web.entity.PaginationList;

import java.sql.Connection;
import java.util.Arrays;

import org.junit.Test;

public class RowBeanDaoTest {

	public static class Book extends BaseRow {
	}

	private static Book book(String title, int price) {
		Book book = new Book();
		book.setValue("title", title);
		book.setValue("price", price);
		return book;
	}

	@Test
	public void insertSelectUpdateDelete() throws Exception {
		TestDb.execute("create schema if not exists row_test", "drop table if exists row_test.book",
				"create table row_test.book(id serial primary key, title varchar(50), price int)");
		try (Connection conn = ConnectionManager.getConnection(TestDb.URL, TestDb.USER, TestDb.PASSWORD, "row_test")) {
			// Four rows are inserted: a, then b, then c and d in one call that returns the number
			// inserted.
			int id = RowBeanDao.insertRetIntKey(conn, book("a", 1), "book");
			assertEquals(1, RowBeanDao.insert(conn, book("b", 2), "book"));
			assertEquals(2, RowBeanDao.insert(conn, Arrays.<BaseRow>asList(book("c", 3), book("d", 4)), "book"));

			assertEquals(4, RowBeanDao.select(conn, Book.class, "select * from book where price > ?", 0).size());
			Book a = RowBeanDao.selectOne(conn, Book.class, "select * from book where id = ?", id);
			assertEquals("a", a.getValue("title"));
			// With the four rows ordered by price, the page must start at d while the total counts
			// all four.
			PaginationList<Book> page = RowBeanDao.selectPage(conn, "select * from book where price > ? order by price", Book.class,
					new Pagination(3, 2), 0);
			assertEquals(4, page.getTotal());
			assertEquals("d", page.getList().get(0).getValue("title"));

			a.setValue("price", 10);
			assertEquals(1, RowBeanDao.update(conn, a, "book", new String[] { "id", "title" }));
			// The selected price comes back as an Integer, so it equals the boxed 10.
			assertEquals(10, RowBeanDao.selectOne(conn, Book.class, "select price from book where id = ?", id).getValue("price"));
			assertEquals(1, RowBeanDao.delete(conn, a, "book"));
			// Three rows remain after a is deleted.
			assertEquals(3, WebDao.getCount(conn, "select * from book"));
		}
	}
}
