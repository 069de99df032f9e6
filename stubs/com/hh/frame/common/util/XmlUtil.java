// Stand-in for the maker's XML helper (com.hh.frame.common.util.XmlUtil): DOM parsing and javax.xml.xpath queries.
package com.hh.frame.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil {

	public static Document getXMLDocFromFile(String path) throws ParserConfigurationException, SAXException, IOException {
		File file = new File(path);
		if (!file.isFile()) {
			throw new FileNotFoundException(path);
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder().parse(file);
	}

	public static Node selectSingleNode(Node node, String xpath) {
		return (Node) evaluate(node, xpath, XPathConstants.NODE);
	}

	public static NodeList selectNodes(Node node, String xpath) {
		return (NodeList) evaluate(node, xpath, XPathConstants.NODESET);
	}

	public static String getNodeStringValue(Node node, String xpath) {
		Object value = evaluate(node, xpath, XPathConstants.STRING);
		return value == null ? "" : (String) value;
	}

	private static Object evaluate(Node node, String xpath, javax.xml.namespace.QName type) {
		if (node == null) {
			return null;
		}
		try {
			return XPathFactory.newInstance().newXPath().evaluate(xpath, node, type);
		} catch (XPathExpressionException e) {
			throw new IllegalArgumentException(xpath, e);
		}
	}
}
