/*
 * Keeps a request id and a pool id for the current thread in a ThreadLocal. operateSession takes
 * the next value of a global counter on every call. The first request of a session stores that
 * value in SessionReqId as the session's sesId. Later requests reuse the stored sesId, so a
 * session's first request may get "5-5" and a later one "5-8". removeReqBean clears both values
 * when the request ends.
 */
package com.hh.frame.web;

import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;

/**
 *  使用ThreadLocal保存reqId
 *  reqId  1-0
 *  前面的是sessionName，后面是唯一ID   注意，需要sessionId相同的sessionName也相同
 *  reqId在session处设置
 *
 */
public class ReqBeanManager {
    /**
     * The counter is shared by all sessions and starts giving out values at 1.
     */
    private static AtomicInteger globalId=new AtomicInteger(0);
    private static ThreadLocal<ReqThreadBean> reqThreadBean = new ThreadLocal<>();

    /**
     * 内部类
     */
    private static class ReqThreadBean{
        private String reqId;
        private String poolId;

        String getReqId() {
            return reqId;
        }

        void setReqId(String reqId) {
            this.reqId = reqId;
        }

        String getPoolId() {
            return poolId;
        }

        void setPoolId(String poolId) {
            this.poolId = poolId;
        }
    }

    public static String getReqId(){
        ReqThreadBean bean = reqThreadBean.get();
        if(bean==null){
            // "-1" is returned both when no bean exists for this thread and when the id is blank.
            return "-1";
        }
        String reqId = bean.getReqId();
        if(StringUtils.isNotBlank(reqId)){
            return reqId;
        }else{
            return "-1";
        }
    }

    public static String getPoolId(){
        ReqThreadBean bean = reqThreadBean.get();
        if(bean==null){
            // A blank pool id is reported as null, the same as an unset one.
            return null;
        }
        String poolId = bean.getPoolId();
        if(StringUtils.isNotBlank(poolId)){
            return poolId;
        }else{
            return null;
        }
    }

    public static void setPoolId(String poolId){
        ReqThreadBean bean = reqThreadBean.get();
        // The bean is created lazily; setting one field leaves the other as it was.
        if(bean==null){
            bean=new ReqThreadBean();
            bean.setPoolId(poolId);
            reqThreadBean.set(bean);
        }else{
            bean.setPoolId(poolId);
        }
    }

    public static void setReqId(int sesId,int globalId){
        // For example, sesId 3 and globalId 7 give "3-7".
        String s = sesId + "-" + globalId;
        ReqThreadBean bean = reqThreadBean.get();
        if(bean==null){
            bean=new ReqThreadBean();
            bean.setReqId(s);
            reqThreadBean.set(bean);
        }else{
            bean.setReqId(s);
        }
    }

    /**
     * reqThreadBean线程级别存储变量，即当前请求使用并维持到请求结束
     */
    public static void removeReqBean(){
        reqThreadBean.remove();
    }

    /**
     * 填充reqBean的sesId,globalId
     *
     * @param session HttpSession
     */
    public static synchronized void operateSession(HttpSession session) {
        // The method is synchronized, so the counter increment and the check-then-add on the
        // session map act as one step across callers. The counter advances even for sessions
        // already known.
        int global = ReqBeanManager.globalId.incrementAndGet();
        String sessionId = session.getId();
        SessionReqId sessionContext = SessionReqId.getInstance();
        if(sessionContext.sesIdContainsKey(sessionId)){
            //更新
            ReqBeanManager.setReqId(sessionContext.getSesId(sessionId),global);
        }else{
            // A new session's sesId is this call's counter value, which is also its key for the
            // HttpSession in SessionReqId.
            sessionContext.addSesId(sessionId,global);
            sessionContext.addSession(global,session);
            ReqBeanManager.setReqId(global,global);
        }
    }

}
