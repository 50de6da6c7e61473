/*
 * Builds the intercept list from a classpath security.xml, with external entities disabled. It
 * first loads key/value pairs from each property-placeholder whose location starts with
 * "classpath:". It then turns each intercept element inside the first intercepts element into a
 * SecurityIntercept, resolving "${key}" values against those pairs. The new entries are appended
 * to any list already held by SecurityXmlConfig, sorted, and stored back. Properties must be
 * imported before intercepts are parsed, because match reads importProps.
 */
package com.dalroro.sec.initialize;

import com.dalroro.jse.util.StringUtil;
import com.dalroro.sec.invoke.Interceptor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 安全中心配置文件:security.xml 解析器
 * 
 */
public class SecurityXmlParser {

	/* <security.xml> 常量定义 */

	/** 配置文件中的[<context:property-placeholder location="" />]属性常量定义 */
	private static final String PROPERTY_PLACEHOLDER = "property-placeholder";
	private static final String PROPERTY_PLACEHOLDER_LOCATION = "location";

	/** 配置文件中的[<intercepts /> <intercept />]标签属性常量定义 */
	private static final String TAG_INTERCEPTS = "intercepts";
	private static final String TAG_INTERCEPT = "intercept";
	private static final String ATT_INTERCEPT_PATH = "path";
	private static final String ATT_INTERCEPT_STATE = "state";
	private static final String ATT_INTERCEPT_MODE = "mode";
	private static final String ATT_INTERCEPT_INTERCEPTOR = "interceptor";
	private static final String ATT_INTERCEPT_PRIORITY = "priority";

	/** 配置文件中的[<url />]标签属性常量定义 */
	private static final String TAG_URL = "url";
	private static final String ATT_URL_VALUE = "value";

	/* 解析器全局标识符 */
	private static Boolean hasParsed = false;
	private static Log log = LogFactory.getLog(SecurityXmlParser.class);
	private static ClassLoader loader = SecurityXmlParser.class
			.getClassLoader();
	/**
	 * Collects pairs from every placeholder file in document order; a later file overwrites a key
	 * set by an earlier one.
	 */
	private static Map<String, String> importProps = new HashMap<String, String>();

	/**
	 * 解析配置文件构建拦截器实例
	 */
	public static void parse() {
		try {
			if (!hasParsed) {
				// The flag is set before parsing starts, so a failed parse is not retried on a
				// later call.
				hasParsed = true;
				Element root = getSecurityRoot();
				if (root != null) {
					importProperties(root);
					parseIntercepts(root);
				}
			}
		} catch (Exception e) {
			// Any failure, from XML syntax to an unknown placeholder or a bad class name, is
			// rethrown as an Error.
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * 加载security.xml
	 */
	private static Element getSecurityRoot() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Turning off external general and parameter entities stops the parser from fetching
		// outside resources named in the document.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		// Namespace awareness is needed for getElementsByTagNameNS("*", ...) to find
		// "context:property-placeholder" by its local name.
		factory.setNamespaceAware(true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputStream in = loader.getResourceAsStream("security.xml");
		if (in != null) {
			Document document = builder.parse(in);
			return document.getDocumentElement();
		} else {
			log.debug("[security] [parser] - [未找到配置文件:security.xml,检索外部集成]");
		}
		// This is reached only when security.xml is missing; it just logs intercepts that were
		// already placed in SecurityXmlConfig.
		printIntegration();
		return null;
	}

	/**
	 * 打印外部产品集成配置参数
	 */
	private static void printIntegration() {
		List<SecurityIntercept> intercepts = SecurityXmlConfig.getIntercepts();
		String interceptor;
		SecurityIntercept cell;
		// A null list skips the loop, so with no file and no preset list nothing is logged.
		for (int i = 0; intercepts != null && i < intercepts.size(); i++) {
			cell = intercepts.get(i);
			interceptor = cell.getInterceptor().getClass().getName();
			log.debug("[security] [intercept:" + i + "] - [path = "
					+ cell.getPath() + "]");
			log
					.debug("[security] [intercept:" + i + "] - [state = "
							+ cell.getState() + "]");
			log.debug("[security] [intercept:" + i + "] - [mode = "
					+ cell.getMode() + "]");
			log.debug("[security] [intercept:" + i + "] - [interceptor = "
					+ interceptor + "]");
			for (int j = 0; cell.getUrls() != null && j < cell.getUrls().size(); j++) {
				log.debug("[security] [intercept:" + i + "] - [url = "
						+ cell.getUrls().get(j) + "]");
			}
		}
	}

	/**
	 * 解析<intercepts />标签
	 */
	private static void parseIntercepts(Element root)
			throws InstantiationException, IllegalAccessException,
			ClassNotFoundException {
		NodeList interceptsList = root.getElementsByTagName(TAG_INTERCEPTS);
		if (interceptsList != null && interceptsList.getLength() > 0) {
			// Only the first intercepts element is used. getElementsByTagName matches descendants
			// at any depth, so nested intercept elements also count.
			Element interceptsEle = (Element) interceptsList.item(0);
			NodeList interceptList = interceptsEle
					.getElementsByTagName(TAG_INTERCEPT);
			// The new entries are merged with the existing list instead of replacing it.
			List<SecurityIntercept> intercepts = SecurityXmlConfig
					.getIntercepts();
			for (int i = 0; interceptList != null && i < interceptList
					.getLength(); i++) {
				Element interceptEle = (Element) interceptList.item(i);
				String path = interceptEle.getAttribute(ATT_INTERCEPT_PATH);
				String mode = interceptEle.getAttribute(ATT_INTERCEPT_MODE);
				String state = interceptEle.getAttribute(ATT_INTERCEPT_STATE);
				String interceptor = interceptEle
						.getAttribute(ATT_INTERCEPT_INTERCEPTOR);
				String priority = interceptEle
						.getAttribute(ATT_INTERCEPT_PRIORITY);
				// Priority is not part of the blank check. A missing priority gives "", and
				// Integer.parseInt then throws NumberFormatException, failing the whole parse.
				if (StringUtil
						.isNotBlank(path, mode, state, interceptor)) {
					if (intercepts == null) {
						intercepts = new ArrayList<SecurityIntercept>();
					}
					SecurityIntercept intercept = new SecurityIntercept();
					// Placeholders are resolved after the blank check, so a "${x}" value passes
					// the check even if x maps to an empty string.
					path = match(path);
					mode = match(mode);
					state = match(state);
					interceptor = match(interceptor);
					priority = match(priority);
					intercept.setPath(path);
					intercept.setMode(mode);
					// Only "true", in any letter case, enables the intercept; any other value
					// disables it.
					intercept.setState(Boolean.parseBoolean(state));
					// The class needs a no-argument constructor the parser can access and must
					// implement Interceptor, or the cast fails.
					intercept.setInterceptor((Interceptor) Class.forName(
							interceptor).newInstance());
					intercept.setPriority(Integer.parseInt(priority));
					// The size before the add is the index the new entry will take, which matches
					// the indexes printIntegration logs.
					log.debug("[security] [intercept:" + intercepts.size()
							+ "] - [path = " + path + "]");
					log.debug("[security] [intercept:" + intercepts.size()
							+ "] - [mode = " + mode + "]");
					log.debug("[security] [intercept:" + intercepts.size()
							+ "] - [state = " + state + "]");
					log.debug("[security] [intercept:" + intercepts.size()
							+ "] - [interceptor = " + interceptor + "]");
					log.debug("[security] [intercept:" + intercepts.size()
							+ "] - [priority = " + priority + "]");
					// This also matches url elements nested at any depth under this intercept.
					NodeList urlList = interceptEle
							.getElementsByTagName(TAG_URL);
					// urls stays null when there are no url elements; the selector treats null as
					// an empty list.
					List<String> urls = null;
					for (int j = 0; urlList != null && j < urlList.getLength(); j++) {
						Element urlEle = (Element) urlList.item(j);
						String value = urlEle.getAttribute(ATT_URL_VALUE);
						value = match(value);
						if (urls == null) {
							urls = new ArrayList<String>();
						}
						urls.add(value);
						log.debug("[security] [intercept:" + intercepts.size()
								+ "] - [url = " + value + "]");
					}
					intercept.setUrls(urls);
					intercepts.add(intercept);
				}
			}
			SecurityXmlConfig.setIntercepts(intercepts);
			// Sorting after all entries are added means invocation follows priority, not document
			// order.
			SecurityXmlConfig.makesPriority();
		}
	}

	/**
	 * 匹配替换相关的字符串
	 */
	private static String match(String prop) {
		// Only a value that is exactly one placeholder is replaced. "${ sec.path }" looks up
		// "sec.path", while "a${b}" is returned unchanged. An unknown key fails the parse.
		if (prop.matches("^\\$\\{\\s*\\S+\\s*\\}$")) {
			// The key is the text between the first "{" and the first "}". It is trimmed before
			// lookup, so "${ a }" resolves key "a".
			prop = prop.substring(prop.indexOf("{") + 1, prop.indexOf("}"));
			if (!importProps.containsKey(prop.trim())) {
				throw new IllegalArgumentException("[security] [parser] - [未定义的属性:"
						+ prop.trim() + "]");
			}
			prop = importProps.get(prop.trim());
		}
		return prop;
	}

	/**
	 * 解析<context:property-placeholder />标签
	 */
	private static void importProperties(Element root) throws IOException {
		NodeList imports = root.getElementsByTagNameNS("*", PROPERTY_PLACEHOLDER);
		for (int i = 0; imports != null && i < imports.getLength(); i++) {
			Element node = (Element) imports.item(i);
			String res = node.getAttribute(PROPERTY_PLACEHOLDER_LOCATION);
			// Locations without the "classpath:" prefix are ignored.
			if (StringUtil.isNotBlank(res)
					&& res.trim().startsWith("classpath:")) {
				// For example, "classpath:sec.properties" becomes "sec.properties", which is
				// loaded through the class loader. If that resource is missing, the stream is null
				// and Properties.load throws NullPointerException.
				res = res.trim().substring("classpath:".length());
				Properties properties = new Properties();
				try (InputStream in = loader.getResourceAsStream(res)) {
					properties.load(in);
				}
				if (properties.size() > 0) {
					for (Map.Entry<Object, Object> entry : properties
							.entrySet()) {
						// Properties.load produces only String keys and values, so these casts
						// hold.
						String key = (String) entry.getKey();
						String value = (String) entry.getValue();
						importProps.put(key, value);
					}
				}
			}
		}
	}
}
