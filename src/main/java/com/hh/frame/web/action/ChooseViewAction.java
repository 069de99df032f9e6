/*
 * Picks a view name by device: doAction returns "mobile" when WebUtil.isMobileDevice matches the
 * user agent and "pc" otherwise, and doWriteBack writes nothing.
 */
package com.hh.frame.web.action;

import com.hh.frame.web.WebUtil;
import com.hh.frame.web.core.BaseAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChooseViewAction extends BaseAction {

	@Override
	public String doAction(HttpServletRequest request,
			HttpServletResponse response) {
		if(WebUtil.isMobileDevice(request)){
			return "mobile";
		}else{
			return "pc";
		}		
	}

	@Override
	public void doWriteBack(HttpServletRequest request,
			HttpServletResponse response) {		
	}

}
