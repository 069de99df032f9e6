/*
 * Answers the text of the first row of setup_note ordered by id. The value is read through an
 * AbsService whose getConn supplies the connection, and the column text of the row map is cast to
 * String.
 */
package com.hh.frame.web.app;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.AbsService;
import com.hh.frame.web.core.SuperAction;
import com.hh.frame.web.db.WebDao;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoteAction extends SuperAction {

	private static class NoteService extends AbsService {
		String first() throws Exception {
			return (String) WebDao.selectOne(getConn(), "select text from setup_note order by id").get("text");
		}
	}

	public void first(HttpServletRequest request, HttpServletResponse response) throws Exception {
		WebUtil.writeSuccResult(response, new NoteService().first());
	}
}
