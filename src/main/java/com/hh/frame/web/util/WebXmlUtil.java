/*
 * Edits application.xml in the classes directory. It finds the init element with the given id
 * under web/inits, sets one attribute on it, and writes the whole document back through
 * JdbcConfig.saveXml.
 */
package com.hh.frame.web.util;

import com.hh.frame.common.util.XmlUtil;
import com.hh.frame.web.db.JdbcConfig;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 修改classes目录下的application.xml
 */
public class WebXmlUtil {

	private static final String APPLICATION_XML = "application.xml";

	/**
	 * <pre>
	 * 方法说明：设置inits节点下init(id=initId)的属性并写回文件
	 * </pre>
	 */
	public static void updateInitAttribute(String initId, String attr, String value)
			throws SAXException, ParserConfigurationException, IOException {
		Document doc = XmlUtil.getXMLDocFromFile(PathUtil.getClassesPath() + APPLICATION_XML);
		// The id is placed inside single quotes, e.g. initId "db" gives
		// //web/inits/init[@id='db']; the first match is used.
		Element init = (Element) XmlUtil.selectSingleNode(doc, "//web/inits/init[@id='" + initId + "']");
		if (init == null) {
			// A missing node is reported as a SAXException, like the parse errors, and nothing is
			// written in that case.
			throw new SAXException(String.format("%s中没有id为%s的init节点", APPLICATION_XML, initId));
		}
		init.setAttribute(attr, value);
		JdbcConfig.saveXml(APPLICATION_XML, doc);
	}
}
