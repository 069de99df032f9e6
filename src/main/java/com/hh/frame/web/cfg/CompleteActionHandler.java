/*
 * Runs a BaseAction and turns the result id it returns into a response using resultMap. FW
 * forwards, WB lets the action write the body itself, and RD redirects. As a main action it
 * reports bad result ids only in the log. As a pre-action its return value tells
 * ActionHandler.doAction whether the request may continue.
 */
package com.hh.frame.web.cfg;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.core.BaseAction;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

class CompleteActionHandler extends ActionHandler {

	private BaseAction baseAction;
	/**
	 * Maps each result id that doAction can return to its Result. A null map means the action
	 * always writes its own response.
	 */
	private Map<String, Result> resultMap;

	CompleteActionHandler() {}

	@Override
	void handle(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String reqId = ReqBeanManager.getReqId();
		if (print) HHLogger.reqDebug(reqId, "Action: %s", className);
		String resultId = baseAction.doAction(request, response);
		// With no results configured, the returned id is ignored.
		if (resultMap == null) {
			baseAction.doWriteBack(request, response);
		}
		else {
			Result result = resultMap.get(resultId);
			// An id missing from the map ends the request with only this log line, so nothing is
			// written to the response.
			if (result == null) {
				HHLogger.reqError(reqId, "doAction的返回值无效");
				return;
			}
			String type = result.getType();
			String url = result.getUrl();
			if (ParseConfig.ResultEnum.FW.name().equals(type)) {
				ActionTool.doForward(request, response, url);
				HHLogger.reqDebug(reqId, "Forward: %s", url);
			}
			else if (ParseConfig.ResultEnum.WB.name().equals(type)) {
				baseAction.doWriteBack(request, response);
			}
			else if (ParseConfig.ResultEnum.RD.name().equals(type)) {
				ActionTool.doRedirect(request, response, url);
				HHLogger.reqDebug(reqId, "Redirect: %s", url);
			}
		}
	}

	@Override
	boolean doPreAction(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String reqId = ReqBeanManager.getReqId();
		String resultId = baseAction.doAction(request, response);
		Result result = resultMap.get(resultId);
		if (result == null) {
			HHLogger.reqError(reqId, "PreAction %s doAction的返回值无效", className);
			return true;
		}
		String url = result.getUrl();
		String type = result.getType();
		if (ParseConfig.ResultEnum.FW.name().equals(type)) {
			ActionTool.doForward(request, response, url);
		}
		else if (ParseConfig.ResultEnum.WB.name().equals(type)) {
			baseAction.doWriteBack(request, response);
		}
		else if (ParseConfig.ResultEnum.RD.name().equals(type)) {
			ActionTool.doRedirect(request, response, url);
		}
		else return true;

		return false;
	}

	void setBaseAction(BaseAction baseAction) {
		this.baseAction = baseAction;
	}

	Map<String, Result> getResultMap() {
		return resultMap;
	}

	void setResultMap(Map<String, Result> resultMap) {
		this.resultMap = resultMap;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Action{");
		// The class name is shown only when a BaseAction has been set.
		if (baseAction != null) sb.append("class=").append(className).append(", ");
		if (actionUrl != null) sb.append("url=").append(actionUrl).append(", ");
		if (StringUtils.isNotBlank(module.getJdbcId())) sb.append("poolId=").append(module.getJdbcId()).append(", ");
		if (resultMap != null) sb.append("results").append(resultMap).append(", ");
		// Drops the trailing ", " left by the last appended part, giving for example
		// "Action{class=X, url=/a.jsp}".
		sb.setLength(sb.length() - 2);
		sb.append("}");
		if (preActionIdList != null) sb.append(" ==> pre_action").append(preActionIdList);
		return sb.toString();
	}

}
