/*
 * Forward and redirect helpers shared by the action handlers. Failures in the dispatcher or in the
 * redirect are logged under the request id, not thrown. After either call, a 404 response status
 * is logged as a missing page.
 */
package com.hh.frame.web.cfg;

import com.hh.frame.web.HHLogger;
import com.hh.frame.web.ReqBeanManager;
import com.hh.frame.web.WebUtil;
import com.hh.frame.web.exception.BaseException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionTool {

    /**
     * doForward sets this attribute to "f", so getLastRequestFlag lets later code see that the
     * request went through an internal forward.
     */
    private static final String HH_LAST_REQUEST_FLAG_KEY = "hh_last_request_flag";

    public static Object getLastRequestFlag(HttpServletRequest request) {
        return request.getAttribute(HH_LAST_REQUEST_FLAG_KEY);
    }

    static void doForward(HttpServletRequest request, HttpServletResponse response, String url) {
        String reqId = ReqBeanManager.getReqId();
        request.setAttribute(HH_LAST_REQUEST_FLAG_KEY, "f");
        try {
            request.getRequestDispatcher(url).forward(request, response);
        } catch (Exception e) {
            HHLogger.reqError(reqId, e);
        }
        // The status is read after forward returns, so this catches a target that the container
        // answered with 404.
        if (response.getStatus() == 404) HHLogger.reqError(reqId, "%s 页面不存在", url);
    }

    static void doRedirect(HttpServletRequest request, HttpServletResponse response, String url) {
        String reqId = ReqBeanManager.getReqId();
        if (url.startsWith("/")) url = request.getContextPath() + url;
        try {
            WebUtil.topGoPage(response, url);
        } catch (BaseException e) {
            HHLogger.reqError(reqId, e);
        }
        if (response.getStatus() == 404) HHLogger.reqError(reqId, "%s 页面不存在", url);
    }

}
