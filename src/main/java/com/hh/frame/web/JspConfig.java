/*
 * Base for setup pages that are served one request at a time through handleRequest. getInstance
 * keeps one instance per id in a static map, built by reflection through a constructor that takes
 * a String. handleRequest sends the request by URI to the page JSP, to the JSP render after
 * doJspAction fills request attributes, to the logo image, or to the submit handler. The submit
 * handler writes a success result or the BaseException message. Subclasses give the paths, the
 * inited state and the two actions.
 */
package com.hh.frame.web;

import com.hh.frame.web.exception.BaseException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class JspConfig {
    //LOGO图片的路径
    protected static final String LOGO_IMG = "/resource/img/hhlogo.png";
    private static Map<String, JspConfig> map = new HashMap<>();
    private String id;

    protected JspConfig(String id) {
        this.id = id;
    }

    /**
     * 由于实例化的方式都是统一的（单例模式，这样就可以动态创建不同的实例）
     * 根据传入的id和class对象得到实例
     */
    public static <T extends JspConfig> T getInstance(Class<T> clazz, String id) {
        JspConfig jspConfig = null;
        try {
            // A cached instance is returned as it is, whatever clazz is passed for that id.
            jspConfig=map.get(id);
            if(jspConfig!=null){
                return (T)jspConfig;
            }
            // The subclass needs a constructor that takes one String; if it is missing or throws,
            // getInstance returns null and caches nothing.
            Constructor<T> constructor = clazz.getDeclaredConstructor(String.class);
            jspConfig=constructor.newInstance(id);
            map.put(id,jspConfig);
            return (T)jspConfig;
        } catch (NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            //无法实例化时返回null
            return null;
        }
    }

    abstract boolean inited();

    abstract String getJspPath();

    abstract String getSubmitUrl();

    abstract void doJspAction(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    abstract void doSubmit(HttpServletRequest request, HttpServletResponse response) throws BaseException;

    void handleRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException, BaseException {
        String uri = WebUtil.getUri(request);
        String jspPath = getJspPath();
        if ("/".equals(uri)) {
            // The site root is forwarded to the subclass's page path.
            request.getRequestDispatcher(jspPath).forward(request, response);
        } else if (jspPath.equals(uri)) {
            doJspAction(request, response);
            // doJspAction runs first so the attributes it sets are present when the container's
            // "jsp" servlet renders the page.
            request.getServletContext().getNamedDispatcher("jsp").forward(request, response);
        } else if (LOGO_IMG.equals(uri)) {
            // The logo is passed to the "default" servlet so the page can load it.
            request.getServletContext().getNamedDispatcher("default").forward(request, response);
        } else if (getSubmitUrl().equals(uri)) {
            // Any other URI falls through, and nothing is written to the response.
            try {
                doSubmit(request, response);
                WebUtil.writeSuccResult(response, "jdbc配置成功！");
            } catch (BaseException e) {
                WebUtil.writeErrorResult(response, e.getMessage());
            }
        }
    }


}
