/*
 * Reads application.xml from the classes path and turns it into the web runtime's configuration.
 * parseWeb works through the file in a fixed order: global inits, jdbc pools, pre_rules, modules
 * with their action files, init_actions, then components. Each step reads static state that an
 * earlier step filled, such as HHWebEngine.globalInit, needInitPools and the last module in
 * moduleList. Action handlers are registered in HHWebContext as they are parsed. Only after every
 * module is done does bindPreAction attach pre rules to the exact-URI actions. The static
 * collections are filled once, guarded by initialized, and exposed through getters.
 */
package com.hh.frame.web.cfg;

import com.hh.frame.common.util.XmlUtil;
import com.hh.frame.web.HHLogger;
import com.hh.frame.web.HHWebEngine;
import com.hh.frame.web.core.BaseAction;
import com.hh.frame.web.core.InitAction;
import com.hh.frame.web.core.SuperAction;
import com.hh.frame.web.db.DbPool;
import com.hh.frame.web.db.JdbcConfig;
import com.hh.frame.web.db.PoolManager;
import com.hh.frame.web.entity.GlobalConfig;
import com.hh.frame.web.entity.HHComponent;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.exception.BaseRunException;
import com.hh.frame.web.util.PathUtil;
import com.hh.frame.web.util.ReflectUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 加载配置文件application.xml，和所有的action描述的xml文件，通过此类。
 */
public class ParseConfig {

	// 配置文件名称
	private static final String ACTION_XML_FILE = "application.xml";
	// 是否已经初始化
	private static boolean initialized = false;
	// 所有模块
	private static List<Module> moduleList = new ArrayList<Module>();
	// 需要创建的DbPool--->key:id value:xmlPath
	private static LinkedHashMap<String, String> needInitPools = new LinkedHashMap<String, String>();
	// 是否对jdbc配置文件信息加密
	private static boolean jdbcEncrypt;
	// 初始化集合
	private static List<InitAction> initList = new ArrayList<InitAction>();
	// 组件MAP
	private static Map<String, HHComponent> compMap = new LinkedHashMap<String, HHComponent>();

	/**
	 * Stays null until parseGlobal finds at least one init node, so getInitConfigs may return
	 * null.
	 */
	private static List<GlobalConfig> initConfigs;

	/**
	 * Filled by parsePreRule while parseWeb runs, and read afterwards by bindPreAction.
	 * jdbcPathMap serves only to reject a repeated jdbc id.
	 */
	private List<PreRule> preRuleList = new ArrayList<PreRule>();
	private Map<String, String> jdbcPathMap = new HashMap<String, String>();

	/**
	 * When false, the parse skips class loading and instantiation of actions, method lookup, jsp
	 * existence checks, jdbc pool creation with its deferral, the jdbc_id validation and the debug
	 * logging. A MethodActionHandler then never receives its Method or SuperAction.
	 */
	private boolean isCheck = true;

	private ParseConfig() {
	}

	/**
	 * Synchronized together with the flag, so the parse runs at most once. If parseConfig throws,
	 * initialized stays false and a later call runs the parse again.
	 */
	public static synchronized void initEnvironment() {
		if (!initialized) {
			ParseConfig parse = new ParseConfig();
			parse.parseConfig();
			initialized = true;
		}
	}

	/**
	 * Shares the flag with initEnvironment, so whichever of the two runs first decides isCheck and
	 * the other becomes a no-op.
	 */
	public static synchronized void initEnvironmentNotCheck() {
		if (!initialized) {
			ParseConfig parse = new ParseConfig();
			parse.isCheck = false;
			parse.parseConfig();
			initialized = true;
		}
	}

	/**
	 * Returns the static map itself, so callers see entries added by the parse.
	 */
	public static LinkedHashMap<String, String> getNeedInitPools() {
		return needInitPools;
	}

	public static Map<String, HHComponent> getCompMap() {
		return compMap;
	}

	public static List<InitAction> getInitList() {
		return initList;
	}

	public static List<GlobalConfig> getInitConfigs() {
		return initConfigs;
	}

	/**
	 * bindPreAction must come after parseWeb, because it walks the common actions that parseWeb
	 * registered. A BaseRunException thrown inside the try, such as the missing web node, is
	 * caught and wrapped again.
	 */
	private void parseConfig() {
		try {
			Document doc = XmlUtil.getXMLDocFromFile(HHWebContext.getClassesPath() + ACTION_XML_FILE);
			Node webNode = XmlUtil.selectSingleNode(doc, "//web");
			if (webNode == null) {
				throw new BaseRunException("找不到web根节点");
			}
			parseWeb(webNode);
			bindPreAction();
		} catch (Exception e) {
			if (!(e instanceof FileNotFoundException)) {
				// 这里，如果是FileNotFoundException异常，表明没有找到application.xml，没有影响，正常退出即可。
				throw new BaseRunException(e);
			}
			HHLogger.error("没有找到" + ACTION_XML_FILE + "！");
		}
	}

	private void bindPreAction() {

		for (PreRule preRule : preRuleList) {
			ActionHandler preAction = HHWebContext.getPreAction(preRule.getId());
			if (preAction == null) {
				throw new BaseRunException("pre_rule节点id无效");
			}
		}
		Map<String, ActionHandler> commActions = HHWebContext.getCommActionContainer();
		Set<Map.Entry<String, ActionHandler>> entries = commActions.entrySet();
		for (Map.Entry<String, ActionHandler> entry : entries) {

			ActionHandler action = entry.getValue();
			String uri = entry.getKey();
			// */jj/*,/xx/aa/*
			class MatchRule {
				MatchRule(String uriRegex, String preRuleId) {
					this.uriRegex = uriRegex;
					this.preRuleId = preRuleId;
				}

				private String uriRegex;
				private String preRuleId;
			}
			ArrayList<MatchRule> matchRules = new ArrayList<MatchRule>();

			for (PreRule preRule : preRuleList) {
				String preRuleId = preRule.getId();
				List<String> exceptList = preRule.getExceptList();
				boolean isExcept = false;
				if (exceptList != null) {
					for (String exceptRegex : exceptList) {
						exceptRegex = exceptRegex.replaceAll("\\*", "\\.\\*").trim();
						if (uri.matches(exceptRegex)) {
							isExcept = true;
							break;
						}
					}
				}
				if (isExcept) {
					continue;
				}
				List<String> uriList = preRule.getUriList();
				if (uriList != null) {
					for (String uriRegex : uriList) {
						uriRegex = uriRegex.replaceAll("\\*", "\\.\\*").trim();
						if (uri.matches(uriRegex)) {
							MatchRule matchRule = new MatchRule(uriRegex, preRuleId);
							matchRules.add(matchRule);
							// The break means a rule is added once per URI even when several of
							// its patterns match.
							break;
						}
					}
				}
			}

			for (MatchRule mr : matchRules) {
				// The list is created lazily on the first match and stored on the action, so later
				// matches append to the same list.
				List<String> preActionIdList = action.getPreActionIdList();
				if (preActionIdList == null) {
					preActionIdList = new ArrayList<String>();
					action.setPreActionIdList(preActionIdList);
				}
				preActionIdList.add(mr.preRuleId);
			}
		}
	}

	/**
	 * 这里解析所有的web各节点
	 * 
	 * @param webNode
	 */
	private void parseWeb(Node webNode) {

		// parseGlobal must run before parseJdbc, because parseJdbcFile reads the
		// HHWebEngine.globalInit flag that parseGlobal sets when it finds init entries.
		Node gNode = XmlUtil.selectSingleNode(webNode, "./inits");
		parseGlobal(gNode);
		Node dbNode = XmlUtil.selectSingleNode(webNode, "./global");
		parseJdbc(dbNode);

		// Pre rules are optional; they are only collected here and applied in bindPreAction.
		Node preRulesNode = XmlUtil.selectSingleNode(webNode, "./pre_rules");
		if (preRulesNode != null) {
			NodeList preRuleNodes = XmlUtil.selectNodes(preRulesNode, "./pre_rule");
			if (preRuleNodes != null && preRuleNodes.getLength() > 0) {
				for (int j = 0; j < preRuleNodes.getLength(); j++) {
					Node node = preRuleNodes.item(j);
					parsePreRule(node);
				}
			}
		}
		// At least one module node is required.
		NodeList moduleNodes = XmlUtil.selectNodes(webNode, "./module");

		if (moduleNodes == null || moduleNodes.getLength() == 0) {
			throw new BaseRunException("找不到module节点");
		}
		// Each module's action files are parsed inside parseModule, so actions always bind to the
		// module being parsed.
		for (int j = 0; j < moduleNodes.getLength(); j++) {
			Node node = moduleNodes.item(j);
			parseModule(node);
		}

		// init_actions
		Node initNode = XmlUtil.selectSingleNode(webNode, "./init_actions");
		if (initNode != null) {
			NodeList initActions = XmlUtil.selectNodes(initNode, "./init_action");
			if (initActions != null && initActions.getLength() > 0) {
				String className = null;
				try {
					int len = initActions.getLength();
					for (int j = 0; j < len; j++) {
						Node node = initActions.item(j);
						className = XmlUtil.getNodeStringValue(node, "./@class").trim();
						if (className == null) {
							throw new BaseRunException("init节点缺少类名！");
						}
						// 要判断class节点 该类是否存在
						Class<?> clazz = Class.forName(className);
						InitAction initAction = (InitAction) clazz.newInstance();
						initList.add(initAction);
					}
				} catch (ClassNotFoundException e) {
					throw new BaseRunException("没有找到类(%s),请检查%s！", className, ACTION_XML_FILE);
				} catch (IllegalAccessException | InstantiationException e) {
					throw new BaseRunException("init节点(%s)，没有继承父类InitAction！", className);
				}
			}
		}
		// Each component needs a non-blank id and class; mapping, loadOnStartup and desc are
		// optional. A non-numeric loadOnStartup raises NumberFormatException from Integer.valueOf.
		// The map key is the id text as read, while the component stores its trimmed form; a
		// repeated key replaces the earlier component.
		Node compNode = XmlUtil.selectSingleNode(webNode, "./components");
		if (compNode != null) {
			NodeList compNodes = XmlUtil.selectNodes(compNode, "./component");
			if (compNodes != null && compNodes.getLength() > 0) {
				int len = compNodes.getLength();
				for (int j = 0; j < len; j++) {
					Node node = compNodes.item(j);
					Node idNode = XmlUtil.selectSingleNode(node, "./id");
					Node classNode = XmlUtil.selectSingleNode(node, "./class");
					Node mappingNode = XmlUtil.selectSingleNode(node, "./mapping");
					Node descNode = XmlUtil.selectSingleNode(node, "./desc");
					Node losNode = XmlUtil.selectSingleNode(node, "./loadOnStartup");
					HHComponent hhComponent = new HHComponent();
					String id = null;
					if (idNode == null) {
						throw new BaseRunException("web组件未配置id元素！");
					} else {
						id = idNode.getTextContent();
						if (!StringUtils.isNoneBlank(id)) {
							throw new BaseRunException("web组件未配置id值！");
						}
						hhComponent.setId(id.trim());
					}
					if (classNode == null) {
						throw new BaseRunException("web组件未配置class元素！");
					} else {
						String className = classNode.getTextContent();
						if (!StringUtils.isNoneBlank(className)) {
							throw new BaseRunException("web组件未配置类名！");
						}
						hhComponent.setClassName(className.trim());
					}
					if (mappingNode != null) {
						String mapping = mappingNode.getTextContent();
						if (StringUtils.isNoneBlank(mapping)) {
							hhComponent.setMapping(mapping.trim());
						}
					}
					if (losNode != null) {
						String lsp = losNode.getTextContent();
						if (StringUtils.isNoneBlank(lsp)) {
							hhComponent.setLoadOnStartup(Integer.valueOf(lsp.trim()));
						}
					}
					if (descNode != null) {
						String desc = descNode.getTextContent();
						if (StringUtils.isNoneBlank(desc)) {
							hhComponent.setDesc(desc.trim());
						}
					}
					compMap.put(id, hhComponent);
				}
			}
		}
	}

	/**
	 * When any init node exists, this sets HHWebEngine.globalInit and rebuilds initConfigs in
	 * document order. Boolean.valueOf yields true only for "true" in any case, so a missing inited
	 * attribute gives false.
	 */
	private void parseGlobal(Node gNode) {
		NodeList nodeList = XmlUtil.selectNodes(gNode, "./init");
		if (nodeList != null && nodeList.getLength() > 0) {
			HHWebEngine.globalInit = true;
			initConfigs = new ArrayList<GlobalConfig>();
			int len = nodeList.getLength();
			for (int i = 0; i < len; i++) {
				Node node = nodeList.item(i);
				String id = XmlUtil.getNodeStringValue(node, "./@id");
				String clazz = XmlUtil.getNodeStringValue(node, "./@class");
				boolean inited = Boolean.valueOf(XmlUtil.getNodeStringValue(node, "./@inited"));
				String depend = XmlUtil.getNodeStringValue(node, "./@depend");
				GlobalConfig globalConfig = new GlobalConfig(id, clazz, inited, depend);
				initConfigs.add(globalConfig);
			}
		}
	}

	/**
	 * A module id must be non-blank and unique, and must be either "./" or start with "/". format
	 * later maps "./" to the root, so its actions get URIs like "/ns/action". The init_sql path is
	 * relative to the classes path and must exist when given.
	 */
	private void parseModule(Node moduleNode) {
		String id = XmlUtil.getNodeStringValue(moduleNode, "./@id").trim();
		if (StringUtils.isBlank(id)) {
			throw new BaseRunException("module节点缺少id属性");
		}
		for (Module module : moduleList) {
			if (id.equals(module.getId())) {
				throw new BaseRunException("module节点id属性不能重复");
			}
		}
		if (!"./".equals(id) && !id.startsWith("/")) {
			throw new BaseRunException("module节点id属性格式不合法, 请以\"/\"开头");
		}
		HHWebContext.addModuleId(id);

		// 获取init_sql节点值
		String initSql = XmlUtil.getNodeStringValue(moduleNode, "./init_sql").trim();
		boolean initSqlNotBlank = StringUtils.isNotBlank(initSql);
		String sqlScriptPath = HHWebContext.getClassesPath() + initSql;

		// 如果配置有SQL脚本, 则检查脚本是否存在
		if (initSqlNotBlank && !new File(sqlScriptPath).exists()) {
			throw new BaseRunException("module配置中SQL脚本文件%s不存在", initSql);
		}

		String jdbcId = XmlUtil.getNodeStringValue(moduleNode, "./@jdbc_id").trim();

		boolean jdbcIdNotBlank = StringUtils.isNotBlank(jdbcId);

		// 如果isCheck true, jdbcId不为空, 但是同时不存在
		if (isCheck && jdbcIdNotBlank && !PoolManager.existsDbPool(jdbcId)) {
			if (!needInitPools.containsKey(jdbcId)) {
				throw new BaseRunException(String.format("module(id=%s)节点jdbc_id无效", id));
			}
			HHLogger.info("module(id=%s)节点需要配置jdbc(id=%s)", id, jdbcId);
		}

		// 将SQL脚本路径与数据库连接池ID对应
		if(initSqlNotBlank && jdbcIdNotBlank){
			HHWebContext.addSqlScriptJdbc(sqlScriptPath, jdbcId);
		}

		Module module = new Module(id, jdbcId);

		// jsp_path wins over view_path, and both may be blank. A non-blank value must start with
		// "/" because it becomes the prefix of view URLs.
		String pcPath = XmlUtil.getNodeStringValue(moduleNode, "./@jsp_path").trim();
		if (StringUtils.isBlank(pcPath)) {
			pcPath = XmlUtil.getNodeStringValue(moduleNode, "./@view_path").trim();
		}
		if (StringUtils.isNotBlank(pcPath) && !pcPath.startsWith("/")) {
			throw new BaseRunException("module节点pc_path属性格式不合法, 请以\"/\"开头");
		}
		module.setPcPath(pcPath);
		// The module must be in moduleList before its action files are parsed, since parseAction
		// and parseResult take the last element as the current module.
		moduleList.add(module);

		NodeList actionFileNodes = XmlUtil.selectNodes(moduleNode, "./action_file");
		if (actionFileNodes != null && actionFileNodes.getLength() > 0) {
			for (int j = 0; j < actionFileNodes.getLength(); j++) {
				Node node = actionFileNodes.item(j);
				String actionFile = node.getTextContent().trim();
				if (StringUtils.isNotBlank(actionFile)) {
					loadIncludeFiles(actionFile);
				}
			}
		}
	}

	/**
	 * cfgPath is relative to the classes path, and only its file-name part may hold '*'. For
	 * example, "action/user-*.xml" lists classes/action and keeps names matching "user-.*.xml".
	 * The directory must exist. Every matching file is parsed; a null listing loads nothing.
	 */
	private void loadIncludeFiles(String cfgPath) {
		File targetFile = new File(HHWebContext.getClassesPath() + cfgPath);
		File parentFile = targetFile.getParentFile();
		if (!parentFile.exists()) {
			throw new BaseRunException("module节点action_file路径错误");
		}
		final String pattern = targetFile.getName().replaceAll("\\*", "\\.\\*");
		File[] listFiles = parentFile.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.matches(pattern);
			}
		});
		if (listFiles != null) {
			for (File file : listFiles) {
				if (isCheck) {
					// Logs the path relative to the classes path: the directory part of cfgPath
					// plus the matched name.
					String dir = cfgPath.substring(0, cfgPath.lastIndexOf("/") + 1);
					HHLogger.debug("Load action configuration file: %s", dir + file.getName());
				}
				parseActionXml(file.getAbsolutePath());
			}
		}
	}

	/** 加载解析xml配置文件 */
	private void parseActionXml(String path) {
		// A file without an actions root or namespace nodes contributes nothing and raises no
		// error.
		Document doc;
		try {
			doc = XmlUtil.getXMLDocFromFile(path);
		} catch (Exception e) {
			throw new BaseRunException(e);
		}
		Node actionsNode = XmlUtil.selectSingleNode(doc, "//actions");
		if (actionsNode == null) {
			return;
		}
		NodeList nsNodes = XmlUtil.selectNodes(actionsNode, "./namespace");
		if (nsNodes == null || nsNodes.getLength() <= 0) {
			return;
		}

		for (int i = 0; i < nsNodes.getLength(); i++) {
			Node node = nsNodes.item(i);
			parseNameSps(node);
		}
	}

	/**
	 * The namespace id must not start with "/" because format joins it after the module id.
	 * package, or package_path as fallback, prefixes short class names; class names the handler
	 * class for method actions. All action nodes are registered before pre_action nodes.
	 */
	private void parseNameSps(Node nsNode) {
		String id = XmlUtil.getNodeStringValue(nsNode, "./@id").trim();
		if (id.startsWith("/")) {
			throw new BaseRunException("namespace的id属性不能以\"/\"开头");
		}
		String wrap = XmlUtil.getNodeStringValue(nsNode, "./@package").trim();
		if (StringUtils.isBlank(wrap)) {
			wrap = XmlUtil.getNodeStringValue(nsNode, "./@package_path").trim();
		}
		String nsClass = XmlUtil.getNodeStringValue(nsNode, "./@class").trim();

		NodeList actionNodes = XmlUtil.selectNodes(nsNode, "./action");
		if (actionNodes != null && actionNodes.getLength() > 0) {
			for (int i = 0; i < actionNodes.getLength(); i++) {
				Node actionNode = actionNodes.item(i);
				parseAction(actionNode, wrap, id, nsClass, false);
			}
		}

		actionNodes = XmlUtil.selectNodes(nsNode, "./pre_action");
		if (actionNodes != null && actionNodes.getLength() > 0) {
			for (int i = 0; i < actionNodes.getLength(); i++) {
				Node actionNode = actionNodes.item(i);
				parseAction(actionNode, wrap, id, nsClass, true);
			}
		}
	}

	/**
	 * There are three cases. With neither class nor url, a MethodActionHandler calls a method on
	 * the namespace class. With class, a CompleteActionHandler uses a BaseAction and result map.
	 * With url, a CompleteActionHandler points at a view path. Setting both class and url is
	 * rejected. print defaults to true and changes only for "true" or "false" in any case.
	 */
	private void parseAction(Node actionNode, String wrap, String nsId, String nsClass, boolean isPre) {
		String id = XmlUtil.getNodeStringValue(actionNode, "./@id").trim();
		if (id.startsWith("/")) {
			throw new BaseRunException("action的id属性不能以\"/\"开头");
		}
		String classAttr = XmlUtil.getNodeStringValue(actionNode, "./@class").trim();
		String url = XmlUtil.getNodeStringValue(actionNode, "./@url").trim();
		if (url.startsWith("/")) {
			throw new BaseRunException("action的url属性不能以\"/\"开头");
		}

		boolean classAttrIsBlank = StringUtils.isBlank(classAttr);
		boolean urlIsBlank = StringUtils.isBlank(url);
		if (!classAttrIsBlank && !urlIsBlank) {
			throw new BaseRunException("action的class和url属性只能有一个");
		}

		String print = XmlUtil.getNodeStringValue(actionNode, "./@print").trim();
		boolean isPrint = true;
		if (StringUtils.isNotBlank(print) && isBool(print)) {
			isPrint = Boolean.valueOf(print);
		}

		Module module = moduleList.get(moduleList.size() - 1);
		if (classAttrIsBlank && urlIsBlank) {
			MethodActionHandler action = new MethodActionHandler();
			action.setPrint(isPrint);
			action.setModule(module);

			if (StringUtils.isBlank(nsClass)) {
				throw new BaseRunException("处理请求的Action类配置为空");
			}

			// The method name is the last segment of the id, after one trailing slash is dropped:
			// "a/list/" gives "list". The URI is built from that name, not the full id, so module
			// "/sys", namespace "user" and id "a/list" register "/sys/user/list".
			String methodName = id;
			if (methodName.endsWith("/")) {
				methodName = methodName.substring(0, methodName.length() - 1);
			}
			int slashIndex = methodName.lastIndexOf("/");
			if (slashIndex > -1) {
				methodName = methodName.substring(slashIndex + 1, methodName.length());
			}
			// One instance is created to verify the type and kept as the handler's SuperAction.
			// getDeclaredMethod finds only methods declared on that class itself, taking exactly
			// (HttpServletRequest, HttpServletResponse).
			if (isCheck) {
				Class<?> clazz = ReflectUtil.getClassByName(nsClass);
				if (clazz == null) {
					throw new BaseRunException("(%s) 类不存在", nsClass);
				}

				Object exeObj = ReflectUtil.newInstance(clazz);
				if (!(exeObj instanceof SuperAction)) {
					throw new BaseRunException("(%s) 类没有继承com.hh.frame.web.SuperAction", nsClass);
				}

				action.setSuperAction((SuperAction) exeObj);

				Method method;
				try {
					method = clazz.getDeclaredMethod(methodName, HttpServletRequest.class,
							HttpServletResponse.class);
					Class<?>[] parameterTypes = method.getParameterTypes();
					if (parameterTypes == null || parameterTypes.length != 2
							|| !HttpServletRequest.class.isAssignableFrom(parameterTypes[0])
							|| !HttpServletResponse.class.isAssignableFrom(parameterTypes[1])) {
						throw new BaseRunException("方法【%s】的参数编写应该为(HttpServletRequest request, HttpServletResponse response)",
								methodName);
					}
				} catch (NoSuchMethodException e) {
					throw new BaseRunException("方法不存在(%s --> %s())", nsClass, methodName);
				}
				action.setMethod(method);
			}
			action.setClassName(nsClass);
			action.setMethodName(methodName);
			addAction2Context(action, isPre, format(module.getId(), nsId, methodName));
		} else {
			CompleteActionHandler action = new CompleteActionHandler();
			action.setPrint(isPrint);
			action.setModule(module);

			// The name is tried as given, then with the namespace package prefix: wrap
			// "com.x.action" and "UserAction" give "com.x.action.UserAction". Without isCheck, an
			// unresolved name is stored anyway.
			if (!classAttrIsBlank) {
				Class<?> clazz = ReflectUtil.getClassByName(classAttr);
				if (clazz == null) {
					classAttr = StringUtils.isBlank(wrap) ? classAttr : wrap + "." + classAttr;
					clazz = ReflectUtil.getClassByName(classAttr);
				}// 简化文件路径，如果找不到，加上包名再找一次

				if (isCheck) {
					if (clazz == null) {
						throw new BaseRunException("(%s) 类不存在", classAttr);
					}
					Object exeObj = ReflectUtil.newInstance(clazz);
					if (!(exeObj instanceof BaseAction)) {
						throw new BaseRunException("(%s) 类没有继承com.hh.frame.web.BaseAction", classAttr);
					}
					action.setBaseAction((BaseAction) exeObj);
				}

				action.setClassName(classAttr);
				// Each result is parsed against the current module. For a pre_action, at least one
				// result in the map must have type PC.
				NodeList resultNodes = XmlUtil.selectNodes(actionNode, "./result");
				if (resultNodes != null && resultNodes.getLength() > 0) {

					Map<String, Result> resultMap = new HashMap<String, Result>();
					for (int j = 0; j < resultNodes.getLength(); j++) {
						Node node = resultNodes.item(j);
						parseResult(node, resultMap);
					}
					action.setResultMap(resultMap);
					if (isPre) {
						boolean hasPC = false;
						Set<Map.Entry<String, Result>> entries = resultMap.entrySet();
						for (Map.Entry<String, Result> entry: entries) {
							if (ResultEnum.PC.toString().equals(entry.getValue().getType())){
								hasPC = true;
								break;
							}
						}
						if (!hasPC){
							throw new BaseRunException("pre_action必须要有type为pc的result节点");
						}
					}
				}
			}

			// The view path is the module path with a trailing slash plus url. "/WEB-INF/jsp" with
			// "user/list.jsp" gives "/WEB-INF/jsp/user/list.jsp", and a blank module path gives
			// "/user/list.jsp".
			if (!urlIsBlank) {
				String pcPrePath = module.getPcPath();
				String pcPath = format(pcPrePath) + url;
				if (isCheck) {
					existResource(pcPath);
				}
				action.setActionUrl(pcPath);
			}

			addAction2Context(action, isPre, format(module.getId(), nsId, id));
		}

	}

	/**
	 * Runs of slashes collapse to one, and a trailing slash is dropped unless the URI is just "/".
	 * Non-pre URIs containing '*' become regex patterns; all others go to the exact-match
	 * container that bindPreAction walks.
	 */
	private void addAction2Context(ActionHandler action, boolean isPre, String uri) {
		uri = uri.replaceAll("/{2,}", "/");
		int length = uri.length();
		if (uri.endsWith("/") && length > 1) {
			uri = uri.substring(0, length - 1);
		}
		if (isPre) {
			HHWebContext.addPreAction(uri, action);
		} else if (uri.contains("*")) {
			uri = uri.replaceAll("\\.", "\\\\.");
			uri = uri.replaceAll("\\*", "\\.\\*");
			HHWebContext.addPatternAction(uri, action);
		} else {
			HHWebContext.addCommAction(uri, action);
		}
		if (isCheck) {
			HHLogger.debug("URI: %s --> %s", uri, action);
		}
	}

	/**
	 * Only paths ending in "jsp" are checked. A page missing under the web root is also accepted
	 * from the classpath under /META-INF/resources. The stream is opened only to prove the page
	 * exists and is closed straight away.
	 */
	private void existResource(String path) {
		if (!path.endsWith("jsp")) {
			return;
		}
		String filePath = HHWebContext.getWebRootPath() + path;
		File file = new File(filePath);
		// 实质上检查（web文件夹，jsp不存在，从jar包里获取有没有这个页面）
		if (!file.exists()) {
			String jarFilePath = "/META-INF/resources" + path;
			InputStream is = ParseConfig.class.getResourceAsStream(jarFilePath);
			if (is == null) {
				throw new BaseRunException("url所指向的页面不存在(%s, %s)", filePath, jarFilePath);
			} else {
				try {
					is.close();
				} catch (IOException e) {
					HHLogger.error(e);
				}
			}
		}
	}

	private void parsePreRule(Node preRuleNode) {
		String id = XmlUtil.getNodeStringValue(preRuleNode, "./@id").trim();
		if (StringUtils.isBlank(id)) {
			throw new BaseRunException("pre_rule节点没有id属性");
		}
		for (PreRule preRule : preRuleList) {
			if (id.equals(preRule.getId())) {
				throw new BaseRunException("pre_rule节点id属性不能重复");
			}
		}

		String uri = XmlUtil.getNodeStringValue(preRuleNode, "./@uri").trim();
		if (StringUtils.isBlank(uri)) {
			throw new BaseRunException("pre_rule节点没有uri属性");
		}
		List<String> uriList = validArrValue2List(uri.split(","));
		List<String> exceptList = new ArrayList<String>();
		String except = XmlUtil.getNodeStringValue(preRuleNode, "./@except").trim();
		if (StringUtils.isNotBlank(except)) {
			exceptList = validArrValue2List(except.split(","));
		}
		preRuleList.add(new PreRule(id, uriList, exceptList));
	}

	/**
	 * Trims each entry and drops blank ones, so "a,,b " yields [a, b].
	 */
	private List<String> validArrValue2List(String[] values) {
		List<String> list = new ArrayList<String>();
		for (String s : values) {
			s = s.trim();
			if (StringUtils.isNotBlank(s)) {
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * Only the exact, case-sensitive "true" sets the static jdbcEncrypt; nothing here sets it back
	 * to false. jdbc_file children are used when present, and otherwise jdbc children.
	 */
	private void parseJdbc(Node dbNode) {
		if (dbNode == null) {
			throw new BaseRunException("没有配置jdbcs节点！");
		}
		String encryptStr = XmlUtil.getNodeStringValue(dbNode, "./@encrypt").trim();
		if (StringUtils.isNoneBlank(encryptStr) && "true".equals(encryptStr)) {
			jdbcEncrypt = true;
		}
		NodeList jdbcFileNodes = XmlUtil.selectNodes(dbNode, "./jdbc_file");
		if (jdbcFileNodes == null || jdbcFileNodes.getLength() == 0) {
			jdbcFileNodes = XmlUtil.selectNodes(dbNode, "./jdbc");
			if (jdbcFileNodes == null || jdbcFileNodes.getLength() == 0) {
				throw new BaseRunException("jdbcs节点找不到jdbc子节点");
			}
		}
		for (int j = 0; j < jdbcFileNodes.getLength(); j++) {
			Node node = jdbcFileNodes.item(j);
			parseJdbcFile(node);
		}
	}

	/**
	 * The node text, untrimmed, is a config path relative to the classes path. If the file exists,
	 * its pool is created at once. If not, the id is deferred into needInitPools, which is allowed
	 * only when global inits were configured.
	 */
	private void parseJdbcFile(Node jdbcNode) {
		String id = XmlUtil.getNodeStringValue(jdbcNode, "./@id").trim();
		if (StringUtils.isBlank(id)) {
			throw new BaseRunException("jdbc节点缺少id属性");
		}

		String filePath = jdbcNode.getTextContent();
		if (StringUtils.isBlank(filePath)) {
			throw new BaseRunException("jdbc节点缺少内容");
		}

		if (jdbcPathMap.containsKey(id)) {
			throw new BaseRunException("jdbc节点id属性重复");
		}
		jdbcPathMap.put(id, filePath);
		if (isCheck) {
			try {
				if (new File(PathUtil.getClassesPath() + filePath).exists()){
					initDbPool(id, filePath);
				}else {
					if (! HHWebEngine.globalInit){
						throw new BaseRunException("无jdbc配置文件需要在global节点配置初始化！");
					}
					needInitPools.put(id, filePath);
					HHLogger.info("jdbc配置文件(id=%s,xmlPath=%s)不存在,需要初始化配置！", id, filePath);
				}
			} catch (BaseException e) {
				throw new BaseRunException(e);
			}
		}
	}

	/**
	 * 初始化一个连接池。
	 */
	private void initDbPool(String id, String filePath) throws BaseException {
		// Registering under the jdbc id is what lets parseModule's existsDbPool check succeed for
		// that id.
		DbPool dbPool = JdbcConfig.createDbPoolByConfig(filePath);
		PoolManager.addDbPool(id, dbPool);
		HHLogger.debug("Create a database pool %s, size is %s", id, dbPool.getSize());
	}

	/**
	 * The result is stored before validation, so a repeated id replaces the earlier entry. With no
	 * type, a missing url gives PC and a url gives FW with the module view prefix. An explicit
	 * type is uppercased: RD keeps the url as written and FW gets the prefix.
	 */
	private void parseResult(Node resultNode, Map<String, Result> resultMap) {
		String id = XmlUtil.getNodeStringValue(resultNode, "./@id").trim();
		if (StringUtils.isBlank(id)) {
			throw new BaseRunException("result节点缺少id属性");
		}

		Result result = new Result();
		resultMap.put(id, result);
		String type = XmlUtil.getNodeStringValue(resultNode, "./@type").trim();
		String url = XmlUtil.getNodeStringValue(resultNode, "./@url").trim();

		Module module = moduleList.get(moduleList.size() - 1);
		String pcPrePath = module.getPcPath();
		boolean urlIsBlank = StringUtils.isBlank(url);
		if (StringUtils.isBlank(type)) {
			if (urlIsBlank) {
				result.setType(ResultEnum.PC.toString());
			} else {
				result.setType(ResultEnum.FW.toString());
				String pcPath = format(pcPrePath) + url;
				if (isCheck) {
					existResource(pcPath);
				}
				result.setUrl(pcPath);
			}
		} else {
			String upperType = type.toUpperCase();
			result.setType(upperType);
			if (upperType.equals(ResultEnum.RD.toString())) {
				result.setUrl(url);
			} else if (upperType.equals(ResultEnum.FW.toString())) {
				String pcPath = format(pcPrePath) + url;
				if (isCheck) {
					existResource(pcPath);
				}
				result.setUrl(pcPath);
			}

			// && binds before ||, so this rejects FW or RD without a url, any explicit PC, and WB
			// with a url. PC can therefore come only from an omitted type with no url; other type
			// strings pass unchecked.
			if ((upperType.equals(ResultEnum.FW.toString()) || upperType.equals(ResultEnum.RD.toString())) && urlIsBlank
					|| upperType.equals(ResultEnum.PC.toString()) || (upperType.equals(ResultEnum.WB.toString()) && !urlIsBlank)) {
				throw new BaseRunException("result无法确定处理方式");
			}
		}
	}

	/**
	 * 将各段路径以"/"结尾拼接成URI
	 * 
	 * @return URI
	 */
	private String format(String... parts) {
		String uri = "";
		for (String part : parts) {
			if ("./".equals(part)) {
				part = "";
			}
			if (!part.endsWith("/")) {
				part += "/";
			}
			uri += part;
		}
		return uri;
	}

	/**
	 * Case-insensitive, so "TRUE" passes and Boolean.valueOf reads it as true.
	 */
	private boolean isBool(String value) {
		return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
	}

	/**
	 * Constants are compared by toString against the uppercased type attribute and against stored
	 * result types.
	 */
	enum ResultEnum {
		FW, WB, RD, PC
	}

}
