/*
 * Test action whose public methods each take the request and response, and most answer through
 * WebUtil.writeSuccResult. Between them they cover parameter reading, pagination, and user info
 * kept in the request and found by session id. They also cover file upload and download, the
 * static init counters of the other test components, a thrown BaseException and the pool "db" used
 * from two threads.
 */
package com.hh.frame.web.app;

import com.hh.frame.common.util.db.RowBean;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.SuperAction;
import com.hh.frame.web.db.DbPool;
import com.hh.frame.web.db.PoolManager;
import com.hh.frame.web.entity.Pagination;
import com.hh.frame.web.entity.UserInfo;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.util.FileDownUtil;
import com.hh.frame.web.util.FileUploadUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DemoAction extends SuperAction {

	/**
	 * Row bean with the columns name and age, filled from request parameters by
	 * WebUtil.getParamsToBean in bean().
	 */
	public static class Person extends RowBean {
		public Person() {
			addColumn(new String[] { "name", "age" });
		}

		public String getName() {
			return getValue("name");
		}

		public String getAge() {
			return getValue("age");
		}
	}

	public void echo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Reads the parameter text in two ways, through getParam and through the map of all
		// parameters, so both values appear in one result.
		WebUtil.writeSuccResult(response, WebUtil.getParam(request, "text"), WebUtil.getAllParams(request).get("text"));
	}

	public void bean(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Pagination page = WebUtil.getPagination(request);
		// The first result joins page number and page size with a slash, for example 2/10 for page
		// 2 of size 10.
		WebUtil.writeSuccResult(response, page.getPageNum() + "/" + page.getPageSize(), WebUtil.getParamsToBean(request, Person.class));
	}

	public void user(HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserInfo user = new UserInfo();
		user.setUserName(WebUtil.getParam(request, "name"));
		// Stores the user in the request and reads it back through getUserInfo, so the answer
		// shows that round trip next to the request id.
		WebUtil.setUserInfo(request, user);
		WebUtil.writeSuccResult(response, ReqBeanManager.getReqId(), WebUtil.getUserInfo(request).getUserName());
	}

	public void whois(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Looks up the user name of the session whose id is given in the integer parameter ses.
		WebUtil.writeSuccResult(response, WebUtil.getUserNameBySessId(WebUtil.getParamInt(request, "ses")));
	}

	public void logout(HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.getSession().invalidate();
		WebUtil.writeSuccResult(response);
	}

	public void upload(HttpServletRequest request, HttpServletResponse response) throws Exception {
		WebUtil.writeSuccResult(response, (Object) FileUploadUtil.uploadFiles(request));
	}

	public void download(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The parameter save names an upload bean; the file at its path is the one streamed back.
		String path = FileUploadUtil.getFileUploadBean(WebUtil.getParam(request, "save")).getFilePath();
		FileDownUtil.downloadFile(path, null, request, response);
	}

	public void state(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// LinkedHashMap keeps the keys in the order they are put, so the written result lists them
		// in that order.
		Map<String, Integer> state = new LinkedHashMap<>();
		state.put("init", CountInit.runs);
		state.put("servletInit", AppServlet.inits);
		state.put("filterInit", AppFilter.inits);
		state.put("listenerInit", AppListener.inits);
		state.put("xmlFilterInit", XmlFilter.inits);
		state.put("sessions", AppListener.created);
		WebUtil.writeSuccResult(response, (Object) state);
	}

	/**
	 * Always throws a BaseException; nothing is written here.
	 */
	public void fail(HttpServletRequest request, HttpServletResponse response) throws Exception {
		throw new BaseException("故意的错误");
	}

	/** Takes both connections of the pool "db" at once: one on this thread, one on another. */
	public void poolFree(HttpServletRequest request, HttpServletResponse response) throws Exception {
		final DbPool pool = PoolManager.getDbPool("db");
		pool.getFromPool();
		// Starts at 1 for this thread's connection and rises to 2 only if the other thread's
		// getFromPool succeeds. The answer is therefore 2 when a second connection is free and 1
		// when that call throws.
		final int[] taken = { 1 };
		// An array element is used because the lambda cannot assign to a local int.
		Thread other = new Thread(() -> {
			try {
				pool.getFromPool();
				taken[0]++;
				pool.putToPool();
			} catch (Exception e) {
				// the pool is full
			}
		});
		other.start();
		// join makes taken final before it is read, and the other thread's putToPool has already
		// run before this thread gives its own connection back.
		other.join();
		pool.putToPool();
		WebUtil.writeSuccResult(response, String.valueOf(taken[0]));
	}
}
