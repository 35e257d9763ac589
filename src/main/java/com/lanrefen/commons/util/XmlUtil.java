/*
 * Converts beans to XML strings and back with Commons Betwixt, using the same settings both ways:
 * primitive properties become elements rather than attributes, and IDs are not mapped. Betwixt
 * failures are logged with their cause and rethrown as JsztException with code -1 and a message
 * only.
 */
package com.lanrefen.commons.util;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.commons.betwixt.io.BeanReader;
import org.apache.commons.betwixt.io.BeanWriter;
import org.apache.log4j.Logger;

/**
 * xml转换
 */
public class XmlUtil {
	private static final Logger logger = Logger.getLogger(XmlUtil.class);

	/**
	 * java对象转换为XML字符串
	 */
	public static <T> String beanToXml(Object beanObj) throws JsztException {

		String resultXml = null;
		Assert.notNull(beanObj, -1, "beanObj is null");

		StringWriter outputWriter = new StringWriter();

		// The XML declaration goes into the buffer first; BeanWriter's output follows it.
		outputWriter.write("<?xml version='1.0'?> \n");

		BeanWriter beanWriter = new BeanWriter(outputWriter);

		beanWriter.getXMLIntrospector().getConfiguration().setAttributesForPrimitives(false);

		beanWriter.getBindingConfiguration().setMapIDs(false);

		beanWriter.enablePrettyPrint();

		try {
			beanWriter.write(beanObj);
		} catch (Exception e) {
			logger.error("beanToXml beanWriter.write fail!", e);
			throw new JsztException(-1, "beanToXml beanWriter.write fail!");
		}

		// The text is read before closing; closing a StringWriter does not discard its buffer.
		resultXml = outputWriter.toString();

		CloseUtils.close(outputWriter);

		return resultXml;
	}

	/**
	 * xml字符串转换java对象
	 * @param beanClass java对象类对象
	 * @param xmlStr xml字符串
	 */
	public static <T> T xmlToBean(Class<T> beanClass, String xmlStr) throws JsztException {
		Assert.notNull(beanClass, -1, "xmlToBean beanClass is null!");
		Assert.notEmpty(xmlStr, -1, "xmlStr is empty!");

		StringReader xmlReader = new StringReader(xmlStr);
		BeanReader beanReader = new BeanReader();
		beanReader.getXMLIntrospector().getConfiguration().setAttributesForPrimitives(false);
		beanReader.getBindingConfiguration().setMapIDs(false);

		T objectBean = null;

		try {
			// 不解析外部实体
			beanReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both features are set before parse, so external entity declarations in the input are
			// not expanded.
			beanReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			beanReader.registerBeanClass(beanClass);
			// registerBeanClass maps the root element to beanClass; parse returns Object, hence
			// the unchecked cast.
			objectBean = (T) beanReader.parse(xmlReader);
		} catch (Exception e) {
			logger.error("xmlToBean beanReader.registerBeanClass fail!", e);
			throw new JsztException(-1, "xmlToBean beanWriter.write fail!");
		}

		return objectBean;
	}
}
