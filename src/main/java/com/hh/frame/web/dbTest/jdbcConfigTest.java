/*
 * Exercises JdbcConfig's handling of a jdbc XML file. test1 edits and encrypts a parsed copy and
 * writes it back through saveXml, test2 encrypts the file in place, test3 reads it back decoded,
 * and test4 round-trips each parameter value through encrypt and decrypt. The tests read and write
 * files at fixed paths, so they depend on the machine's directory layout, and running test1 or
 * test2 changes what test3 and test4 later see.
 */
package com.hh.frame.web.dbTest;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.web.db.JdbcConfig;
import com.hh.frame.web.exception.BaseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class jdbcConfigTest {
	
	
	@Test
	public void test1() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止加载外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document oldDoc = builder.parse("D:\\workspace\\hh_frame\\src\\com\\hh\\frame\\web\\dbTest\\jdbc.xml");
		Element brandEle = oldDoc.createElement("brand");
		brandEle.setAttribute("name", "三星");
		Element type = oldDoc.createElement("Type");
		type.setAttribute("name", "NOTE7");
		type.setTextContent("三星");
		brandEle.appendChild(type);
		// appendChild moves a node that already has a parent, so with several jdbc elements the
		// single new element ends up under the last one only.
		NodeList root = oldDoc.getElementsByTagName("jdbc");
		for(int i=0;i<root.getLength();i++){
			Node jdbc=root.item(i);
			if (jdbc.getNodeType() == Node.ELEMENT_NODE) {
				jdbc.appendChild(brandEle);
			}
		}
		
		
		NodeList param = oldDoc.getElementsByTagName("parameter");
		for(int i=0;i<param.getLength();i++){
			Node n=param.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) n;
				String val = e.getTextContent();
				// Each parameter text is replaced by its encrypted form in the in-memory document;
				// nothing reaches disk until saveXml runs.
				e.setTextContent(JdbcConfig.encrypt(val));
			}
		}
	
		 // 输出修改过XML文档  
	
		
		JdbcConfig.saveXml("com\\hh\\frame\\web\\dbTest\\jdbc.xml",oldDoc);  
	
	}
	
	@Test
	public void test2() throws Exception {
		
		JdbcConfig.encryptJdbcXml("com\\hh\\frame\\web\\dbTest\\jdbc.xml");	
	
	}
	
	@Test
	public void test3() throws Exception {
		boolean encrypted=JdbcConfig.isEncrypt("com\\hh\\frame\\web\\dbTest\\jdbc.xml");
		// decodeJdbcXml is called only once isEncrypt reports the file as encrypted; otherwise
		// just a notice is printed.
		if(encrypted){
			
			JdbcBean jdbcBean=JdbcConfig.decodeJdbcXml("com\\hh\\frame\\web\\dbTest\\jdbc.xml");
			System.out.println(jdbcBean);
		}else{
			System.out.println(" 未加密");
		}
	
	}
	
	@Test
	public void test4() throws Exception {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止加载外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document oldDoc = builder.parse("D:\\workspace\\hh_frame\\src\\com\\hh\\frame\\web\\dbTest\\jdbc.xml");
		NodeList nodes = oldDoc.getElementsByTagName("parameter");
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) n;
				String key = e.getAttribute("key");
				// A blank key or value aborts the test with a BaseException before that element is
				// encrypted.
				if (StringUtils.isBlank(key)) {
					throw new BaseException("配置文件%s --> key为空", "");
				}
				String val=e.getTextContent();
				if (StringUtils.isBlank(val)) {
					throw new BaseException("配置文件%s --> 配置项%s --> 值为空", "", key);
				}
				// Returning here ends the whole test, so parameters listed after maxPoolSize are
				// never round-tripped.
				if("maxPoolSize".equals(key)){
					return;
				}
				
				String encrypted=JdbcConfig.encrypt(val);
				System.out.println(key+","+encrypted);
				// Printing both results lets the decrypted text be compared by eye with the
				// original value.
				String decrypted=JdbcConfig.decrypt(encrypted);
				System.out.println(key+","+decrypted);
			}
		}
	}
}
