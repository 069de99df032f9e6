/*
 * Static registry that configuration code fills and request handling reads. It keeps three action
 * maps: exact URIs, regex patterns and pre-action ids, each rejecting a duplicate key. It also
 * keeps module ids, a map from SQL script path to jdbc id, and the web-root and classes paths. The
 * getters for the maps and the module set return the live collections, not copies, so a caller's
 * change alters the registry.
 */
package com.hh.frame.web.cfg;

import com.hh.frame.web.exception.BaseRunException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class HHWebContext {
	
	public static final String LOG_DIR = "rootDir";

	/**
	 * Keyed by exact request URI.
	 */
	private static final Map<String, ActionHandler> commActionContainer = new HashMap<>();
	/**
	 * Keyed by the ids that ActionHandler.preActionIdList refers to.
	 */
	private static final Map<String, ActionHandler> preActionContainer = new HashMap<>();
	/**
	 * Keyed by regular expressions that are matched against the whole request URI.
	 */
	private static final Map<String, ActionHandler> patternActionContainer = new HashMap<>();
	private static final Set<String> moduleIdSet = new HashSet<>();
	private static final Map<String, String> sqlScriptJdbcMap = new HashMap<>();

	private static String webRootPath;
	private static String classesPath;

	public static String getClassesPath() {
		return classesPath;
	}

	public static void setClassesPath(String classesPath) {
		HHWebContext.classesPath = classesPath;
	}

	public static String getWebRootPath() {
		return webRootPath;
	}

	public static void setWebRootPath(String webRootPath) {
		HHWebContext.webRootPath = webRootPath;
	}

	public static Map<String, String> getSqlScriptJdbcMap() {
		return sqlScriptJdbcMap;
	}

	static void addSqlScriptJdbc(String sqlScriptPath, String jdbcId) {
		sqlScriptJdbcMap.put(sqlScriptPath, jdbcId);
	}

	static void addCommAction(String key, ActionHandler action) {
		addAction(commActionContainer, key, action);
	}

	static void addPatternAction(String key, ActionHandler action) {
		addAction(patternActionContainer, key, action);
	}

	static void addPreAction(String key, ActionHandler action) {
		addAction(preActionContainer, key, action);
	}

	public static ActionHandler getAction(String key) {
		return commActionContainer.get(key);
	}

	/**
	 * String.matches needs the whole key to match the pattern. The map is a HashMap, so when
	 * several patterns match, which handler is returned depends on hash order. Returns null when
	 * none match.
	 */
	public static ActionHandler getPatternAction(String key) {
		Set<String> set = patternActionContainer.keySet();
		for (String s : set) {
			if (key.matches(s)) return patternActionContainer.get(s);
		}
		return null;
	}

	static ActionHandler getPreAction(String key) {
		return preActionContainer.get(key);
	}

	private static void addAction(Map<String, ActionHandler> map, String key, ActionHandler action) {
		// Duplicates are checked per map only, so the same key may still be registered in more
		// than one container.
		if (map.containsKey(key)) throw new BaseRunException("有重复的action uri: %s", key);
		map.put(key, action);
	}

	static Map<String, ActionHandler> getCommActionContainer() {
		return commActionContainer;
	}

	public static boolean containsModule(String moduleId) {
		return moduleIdSet.contains(moduleId);
	}

	static void addModuleId(String moduleId) {
		moduleIdSet.add(moduleId);
	}

	/**
	 * Builds a new map on each call. Where the same name appears in more than one container, the
	 * pattern and then pre-action entries overwrite earlier ones.
	 */
	public static Map<String, String> getAllActionClassName() {
		Map<String, String> allActionClassName = getActionClassName(commActionContainer);
		allActionClassName.putAll(getActionClassName(patternActionContainer));
		allActionClassName.putAll(getActionClassName(preActionContainer));
		return allActionClassName;
	}

	private static Map<String, String> getActionClassName(Map<String, ActionHandler> map) {
		Map<String, String> hashMap = new HashMap<>();
		Set<Map.Entry<String, ActionHandler>> entries = map.entrySet();
		for (Map.Entry<String, ActionHandler> entry : entries) {
			ActionHandler action = entry.getValue();
			String className = action.getClassName();
			String methodName = null;
			// Method actions are keyed as "Class!method" with the method name as value. For
			// example, class "a.B" with method "list" gives the key "a.B!list". Other actions map
			// their class name to null.
			if (action instanceof MethodActionHandler) {
				methodName = ((MethodActionHandler) action).getMethodName();
				className += "!" + methodName;
			}
			hashMap.put(className, methodName);
		}
		return hashMap;
	}

	/**
	 * Returns a new list of file paths, each built as the web root path plus a view URL. The same
	 * view may appear more than once.
	 */
	public static List<String> getAllViews() {
		List<String> allViews = getViews(commActionContainer);
		allViews.addAll(getViews(patternActionContainer));
		allViews.addAll(getViews(preActionContainer));
		return allViews;
	}

	private static List<String> getViews(Map<String, ActionHandler> map) {
		List<String> list = new ArrayList<>();
		Set<Map.Entry<String, ActionHandler>> entries = map.entrySet();
		for (Map.Entry<String, ActionHandler> entry : entries) {
			ActionHandler action = entry.getValue();
			String url = action.actionUrl;
			if (StringUtils.isNotBlank(url)) list.add(getWebRootPath() + url);
			if (action instanceof CompleteActionHandler) {
				Map<String, Result> resultMap = ((CompleteActionHandler) action).getResultMap();
				if (resultMap != null) {
					Set<Map.Entry<String, Result>> resultEntries = resultMap.entrySet();
					for (Map.Entry<String, Result> resultEntry : resultEntries) {
						Result result = resultEntry.getValue();
						// Redirect targets are skipped because they are client-side URLs, not view
						// files under the web root. result.getType() must be non-null here.
						if (result != null
								&& !result.getType().equals(ParseConfig.ResultEnum.RD.name())) {
							url = result.getUrl();
							if (StringUtils.isNotBlank(url)) list.add(getWebRootPath() + url);
						}
					}
				}
			}
		}
		return list;
	}

	public static Set<String> getModuleIdSet() {
		return moduleIdSet;
	}

}
