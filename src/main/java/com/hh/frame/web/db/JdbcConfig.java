/*
 * Reads jdbc parameter files under the classes directory into WebJdbcBean objects and registers
 * each under its poolName in a shared synchronized map. It can also turn a plaintext file into an
 * encrypted one in place. Both reading and encrypting go through readXml, which resolves the path
 * against PathUtil.getClassesPath. On reading, isEncrypt decides from the root's encrypt attribute
 * whether every value must go through decrypt. encrypt and decrypt use one fixed AES key with
 * Base64 text, so a file encrypted here reads back to the same bean. saveXml writes a DOM back as
 * UTF-8, and WebXmlUtil uses it for application.xml too.
 */
package com.hh.frame.web.db;

import com.hh.frame.common.base.JdbcBean;
import com.hh.frame.common.util.XmlUtil;
import com.hh.frame.web.entity.WebJdbcBean;
import com.hh.frame.web.exception.BaseException;
import com.hh.frame.web.util.PathUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSOutput;

/**
 * jdbc配置文件(&lt;jdbc&gt;&lt;parameter key="..."&gt;)的读取、加密和解密，路径相对于classes目录。
 * 加密的文件在根节点带有encrypt="true"标记，各参数值为AES加密后的Base64文本。
 */
public class JdbcConfig {

	/**
	 * Root attribute marking a file as encrypted; only the exact value "true" counts.
	 */
	private static final String ENCRYPT_ATTR = "encrypt";

	/**
	 * Shared by encrypt and decrypt. Changing it would make every file encrypted earlier fail to
	 * read, with decrypt throwing a BaseException.
	 */
	private static final SecretKeySpec KEY = new SecretKeySpec("hh.frame.jdbc.01".getBytes(StandardCharsets.UTF_8), "AES");

	/** 读取或配置过的jdbc，key为poolName */
	private static final Map<String, WebJdbcBean> jdbcBeanMap = Collections.synchronizedMap(new HashMap<String, WebJdbcBean>());

	/**
	 * Returns the live map itself, so callers see later additions and can change it.
	 */
	public static Map<String, WebJdbcBean> getJdbcBeanMap() {
		return jdbcBeanMap;
	}

	/**
	 * <pre>
	 * 方法说明：根据jdbc配置文件创建连接池
	 * </pre>
	 */
	public static DbPool createDbPoolByConfig(String xmlPath) throws BaseException {
		// Reading the file also registers the bean in jdbcBeanMap before the pool is built.
		return new DbPool(getJdbcBeanByConfig(xmlPath));
	}

	/**
	 * <pre>
	 * 方法说明：读取jdbc配置文件(明文或加密)，并保存到jdbcBeanMap
	 * </pre>
	 */
	public static WebJdbcBean getJdbcBeanByConfig(String xmlPath) throws BaseException {
		// Any read or parse failure arrives here already wrapped by readXml as a BaseException
		// naming the path.
		Document doc = readXml(xmlPath);
		// Checked once for the whole file, so either every value is decrypted or none is.
		boolean encrypted = isEncrypt(doc);
		WebJdbcBean bean = new WebJdbcBean();
		// Matches parameter elements at any depth, in document order.
		NodeList nodes = doc.getElementsByTagName("parameter");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element e = (Element) nodes.item(i);
			String key = e.getAttribute("key");
			if (StringUtils.isBlank(key)) {
				throw new BaseException("配置文件%s --> key为空", xmlPath);
			}
			// Trimmed before decrypting, so whitespace around the Base64 text in the file does no
			// harm.
			String val = e.getTextContent().trim();
			if (encrypted) {
				val = decrypt(val);
			}
			// Checked after decrypting, so an encrypted value that decrypts to blank text is
			// rejected too.
			if (StringUtils.isBlank(val)) {
				throw new BaseException("配置文件%s --> 配置项%s --> 值为空", xmlPath, key);
			}
			// Keys other than these seven are ignored. A repeated key overwrites the earlier
			// value, so the last one in document order wins.
			if ("poolName".equals(key)) {
				bean.setPoolName(val);
			} else if ("dbUrl".equals(key)) {
				bean.setDbUrl(val);
			} else if ("schema".equals(key)) {
				bean.setSchema(val);
			} else if ("user".equals(key)) {
				bean.setUser(val);
			} else if ("password".equals(key)) {
				bean.setPassword(val);
			} else if ("clazz".equals(key)) {
				bean.setClazz(val);
			} else if ("maxPoolSize".equals(key)) {
				try {
					// For example, "2" gives 2, while "2.5" or "ten" raise the BaseException below
					// with the parse error as its cause.
					bean.setMaxPoolSize(Integer.parseInt(val));
				} catch (NumberFormatException ex) {
					throw new BaseException("配置文件%s --> maxPoolSize不是数字", ex, xmlPath);
				}
			}
		}
		// A later file with the same poolName replaces the bean registered earlier.
		jdbcBeanMap.put(bean.getPoolName(), bean);
		return bean;
	}

	/**
	 * <pre>
	 * 方法说明：读取加密的jdbc配置文件
	 * </pre>
	 */
	public static JdbcBean decodeJdbcXml(String xmlPath) throws BaseException {
		// Delegates to getJdbcBeanByConfig, so the bean is also registered in jdbcBeanMap, and
		// plaintext files are read as they are.
		return getJdbcBeanByConfig(xmlPath);
	}

	/**
	 * <pre>
	 * 方法说明：jdbc配置文件是否已加密
	 * </pre>
	 */
	public static boolean isEncrypt(String xmlPath) throws BaseException {
		return isEncrypt(readXml(xmlPath));
	}

	/**
	 * <pre>
	 * 方法说明：将明文jdbc配置文件的各参数值加密后写回，已加密的文件不变
	 * </pre>
	 */
	public static void encryptJdbcXml(String xmlPath) throws BaseException {
		Document doc = readXml(xmlPath);
		// Returning here keeps a file from being encrypted twice, which would make decrypt yield
		// Base64 text instead of the value.
		if (isEncrypt(doc)) {
			return;
		}
		NodeList nodes = doc.getElementsByTagName("parameter");
		for (int i = 0; i < nodes.getLength(); i++) {
			// Every parameter is encrypted, including keys that getJdbcBeanByConfig ignores, and
			// the text is trimmed first, as it is on reading.
			nodes.item(i).setTextContent(encrypt(nodes.item(i).getTextContent().trim()));
		}
		// The marker is set only after all values are encrypted, and the file is written last, so
		// a failing encrypt leaves the file on disk unchanged.
		doc.getDocumentElement().setAttribute(ENCRYPT_ATTR, "true");
		try {
			saveXml(xmlPath, doc);
		} catch (IOException e) {
			throw new BaseException("写入jdbc配置文件%s失败", e, xmlPath);
		}
	}

	/**
	 * <pre>
	 * 方法说明：将文档写入classes目录下的文件
	 * </pre>
	 */
	public static void saveXml(String xmlPath, Document doc) throws IOException {
		// The cast relies on the document's DOM implementation supporting Load and Save, as the
		// JDK's default one does.
		DOMImplementationLS ls = (DOMImplementationLS) doc.getImplementation();
		// The path is relative to the classes directory, as in readXml. The file is overwritten,
		// and the stream is closed even if serializing fails.
		try (OutputStream os = new FileOutputStream(PathUtil.getClassesPath() + xmlPath)) {
			LSOutput out = ls.createLSOutput();
			out.setEncoding("UTF-8");
			out.setByteStream(os);
			ls.createLSSerializer().write(doc, out);
		}
	}

	public static String encrypt(String value) throws BaseException {
		try {
			// Plain text goes to UTF-8 bytes, then through AES, then to a Base64 string. Any
			// failure, including a NullPointerException for a null value, becomes a BaseException.
			return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new BaseException("加密失败", e);
		}
	}

	public static String decrypt(String value) throws BaseException {
		try {
			// Reverse of encrypt. Text that is not valid Base64, or cannot be decrypted with KEY,
			// is reported as a BaseException.
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new BaseException("解密失败", e);
		}
	}

	private static Cipher cipher(int mode) throws GeneralSecurityException {
		// A fresh Cipher on each call, so no Cipher instance is shared between threads calling
		// these static methods.
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(mode, KEY);
		return cipher;
	}

	private static boolean isEncrypt(Document doc) {
		// Any value other than exactly "true", including no attribute at all, means the file is
		// read as plaintext.
		return "true".equals(doc.getDocumentElement().getAttribute(ENCRYPT_ATTR));
	}

	private static Document readXml(String xmlPath) throws BaseException {
		try {
			// Any failure, such as a missing file or bad XML, is rethrown as a BaseException
			// naming the path.
			return XmlUtil.getXMLDocFromFile(PathUtil.getClassesPath() + xmlPath);
		} catch (Exception e) {
			throw new BaseException("读取jdbc配置文件%s失败", e, xmlPath);
		}
	}
}
