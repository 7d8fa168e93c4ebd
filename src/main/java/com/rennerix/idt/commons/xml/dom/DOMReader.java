/*
 * Plays an in-memory Element tree to a SAX ContentHandler as a stream of events, so the tree can
 * feed anything that reads from an XMLReader, such as a Transformer through SAXSource. parse takes
 * the Element from the package's InputSource subclass, emits startDocument, walks the tree
 * depth-first in processElement, then emits endDocument. A content handler must be set before
 * parse is called. The error handler is only stored and returned.
 */
package com.rennerix.idt.commons.xml.dom;

import com.rennerix.idt.commons.NotImplementedException;
import com.rennerix.idt.commons.util.Assert;
import com.rennerix.idt.commons.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class DOMReader implements XMLReader {

	/**
	 * One shared wrapper serves every element that has no attributes, instead of a new wrapper per
	 * element.
	 */
	protected static final Attributes emptyAttributes = new Attributes(Collections.EMPTY_LIST);
	
	protected ContentHandler contentHandler;
	protected ErrorHandler errorHandler;
	/**
	 * When true, each element's own prefix mappings are reported around its start and end events.
	 */
	protected boolean generateMappings;
	
	public DOMReader(boolean generateMappings) {
		this.generateMappings = generateMappings;
	}

	public boolean getFeature(String name) {
		throw new NotImplementedException();
	}

	/**
	 * Features, properties, the entity resolver and the DTD handler are accepted and ignored;
	 * their getters throw NotImplementedException.
	 */
	public void setFeature(String name, boolean value) {
	}

	public Object getProperty(String name) {
		throw new NotImplementedException();
	}

	public void setProperty(String name, Object value) {
	}

	public void setEntityResolver(EntityResolver resolver) {
	}

	public EntityResolver getEntityResolver() {
		throw new NotImplementedException();
	}

	public void setDTDHandler(DTDHandler handler) {
	}

	public DTDHandler getDTDHandler() {
		throw new NotImplementedException();
	}

	public void setContentHandler(ContentHandler handler) {
		contentHandler = handler;
	}

	public ContentHandler getContentHandler() {
		throw new NotImplementedException();
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}
	
	protected void processElement(Element element) throws SAXException {
		// a fragment emits only its children, without start/end events of its own
		boolean isFragment = element.isFragment();
		if (!isFragment) {
			// Mappings are reported before startElement, as SAX orders them. A null prefix is
			// passed as "" to stand for the default namespace.
			if (generateMappings && element.mappings != null) {
				Iterator i = element.mappings.values().iterator();
				while (i.hasNext()) {
					Mapping mapping = (Mapping) i.next();
					contentHandler.startPrefixMapping(mapping.prefix == null ? "" : mapping.prefix, mapping.uri);
				}
			}
			Attributes attributes;
			if (element.attributes != null) {
				attributes = new Attributes(element.attributes);
			} else {
				attributes = emptyAttributes;
			}
			Assert.isTrue(element.getLocalName() != null);
			Assert.isTrue(element.getQName() != null);
			contentHandler.startElement(StringUtil.nullToEmpty(element.getNameSpace().getURI()), element.getLocalName(), element.getQName(), attributes);
		}
		Iterator i = element.getChilds().iterator();
		while (i.hasNext()) {
			Object child = i.next();
			// Non-element children are either Text objects or plain Strings. Each one goes out as
			// a single characters event that covers the whole string.
			if (child instanceof Element) {
				processElement((Element) child);
			} else {
				String s;
				if (child instanceof Text) {
					s = ((Text) child).getText();
				} else {
					s = (String) child;
				}
				contentHandler.characters(s.toCharArray(), 0, s.length());
			}
		}
		if (!isFragment) {
			Assert.isTrue(element.getLocalName() != null);
			Assert.isTrue(element.getQName() != null);
			contentHandler.endElement(StringUtil.nullToEmpty(element.getNameSpace().getURI()), element.getLocalName(), element.getQName());
			// Each mapping is ended after endElement, closing what the start step declared.
			if (generateMappings && element.mappings != null) {
				Iterator i2 = element.mappings.values().iterator();
				while (i2.hasNext()) {
					Mapping mapping = (Mapping) i2.next();
					contentHandler.endPrefixMapping(mapping.prefix == null ? "" : mapping.prefix);
				}
			}
		}
	}
	
	public void parse(InputSource input) throws SAXException {
		// Any other InputSource type makes this cast throw ClassCastException. When the root is a
		// fragment, its element children appear as several top-level elements.
		Element element = ((com.rennerix.idt.commons.xml.dom.transform.InputSource) input).getElement();
		contentHandler.startDocument();
		processElement(element);
		contentHandler.endDocument();
	}

	public void parse(String systemId) {
		throw new NotImplementedException();
	}

}
