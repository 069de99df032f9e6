/*
 * Item queries run on the connection from AbsService.getConn. page returns one page of rows
 * ordered by id, mapped to Item, and add inserts a row.
 */
package com.hh.example.action;

import com.hh.frame.web.core.AbsService;
import com.hh.frame.web.db.WebDao;
import com.hh.frame.web.entity.Pagination;
import com.hh.frame.web.entity.PaginationList;
import com.hh.frame.web.exception.BaseException;

/**
 * 在模块的事务连接上读写item表
 */
public class ItemService extends AbsService {

	public PaginationList<Item> page(Pagination pagination) throws BaseException {
		return WebDao.selectPage(getConn(), "select id, name, created from item order by id", Item.class, pagination);
	}

	public void add(String name) throws BaseException {
		// Only name is given; the other columns take the table's defaults.
		WebDao.executeUpdate(getConn(), "insert into item(name) values (?)", name);
	}
}
