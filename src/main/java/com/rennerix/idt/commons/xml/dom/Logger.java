/*
 * Writes an Element tree to the project's logging Logger in one of two forms: nested start and end
 * blocks with one debug line per mapping, attribute and text child, or the serialized XML text.
 */
package com.rennerix.idt.commons.xml.dom;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.xml.dom.transform.InputSource;

import java.io.CharArrayWriter;
import java.util.Iterator;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

public class Logger {

	public static void logElement(Element element, com.rennerix.idt.commons.logging.Logger logger) {
		// Each call opens a block and closes it with end, so nested elements give nested blocks.
		logger.start("element [" + element + "]");
		if (element.mappings != null) {
			Iterator i = element.mappings.values().iterator();
			while (i.hasNext()) {
				Mapping mapping = (Mapping) i.next();
				logger.debug("mapping [" + mapping + "]");
			}
		}
		if (element.attributes != null) {
			Iterator i = element.attributes.iterator();
			while (i.hasNext()) {
				Attribute attribute = (Attribute) i.next();
				logger.debug("attribute [" + attribute + "]");
			}
		}
		if (element.childs != null) {
			Iterator i = element.childs.iterator();
			while (i.hasNext()) {
				Object object = i.next();
				if (object instanceof Element) {
					logElement((Element) object, logger);
				} else {
					// Each newline becomes the two characters backslash and n, so a text child
					// stays on one debug line.
					logger.debug("text [" + ((String) object).replaceAll("\n", "\\\\n") + "]");
				}
			}
		}
		logger.end();
	}

	public static void logXML(Element element, com.rennerix.idt.commons.logging.Logger logger) {
		try {
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer();
			CharArrayWriter writer = new CharArrayWriter();
			// An identity Transformer reads the tree through DOMReader, with prefix mappings on,
			// and writes the XML into memory. The result is logged as one debug message.
			// Transformer failures are wrapped in SystemException.
			transformer.transform(new SAXSource(new DOMReader(true), new InputSource(element)), new StreamResult(writer));
			logger.debug(writer.toString());
		} catch (TransformerConfigurationException e) {
			throw new SystemException(e);
		} catch (TransformerException e) {
			throw new SystemException(e);
		}
	}


}
