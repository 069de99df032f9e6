/*
 * A single shared instance holds two concurrent maps. One maps a servlet session id to the numeric
 * sesId given by ReqBeanManager, and the other maps that sesId back to its HttpSession. Entries
 * stay until the matching remove method is called.
 */
package com.hh.frame.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * 在session的生命周期内存储id
 * 使用session中的id作为key
 */
class SessionReqId {
    private static final SessionReqId instance = new SessionReqId();
    private Map<Integer,HttpSession> sessionMap=new ConcurrentHashMap<>();
    private Map<String,Integer> sesIdMap=new ConcurrentHashMap<>();

    private SessionReqId() {
    }

    static SessionReqId getInstance(){
        return instance;
    }
    void addSession(int sesId,HttpSession session){
        sessionMap.put(sesId,session);
    }
    void removeSession(int sesId){
        sessionMap.remove(sesId);
    }
    HttpSession getSession(int sesId){
        return sessionMap.get(sesId);
    }
    void addSesId(String sessionId,int globalId){
        sesIdMap.put(sessionId,globalId);
    }
    void removeSesId(String sessionId){
        sesIdMap.remove(sessionId);
    }
    int getSesId(String sessionId){
        // The Integer is unboxed here, so a key that is absent throws NullPointerException;
        // operateSession calls sesIdContainsKey first.
        return sesIdMap.get(sessionId);
    }
    boolean sesIdContainsKey(String key){
        return sesIdMap.containsKey(key);
    }

}
