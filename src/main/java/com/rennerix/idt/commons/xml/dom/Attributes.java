/*
 * Adapts a list of Attribute objects to the SAX Attributes interface, so DOMReader can pass an
 * element's attributes to a ContentHandler. Index-based accessors read straight from the list, and
 * lookups by name scan it linearly. The type lookups, the lookup by URI alone and the value lookup
 * by URI and local name throw NotImplementedException.
 */
package com.rennerix.idt.commons.xml.dom;

import com.rennerix.idt.commons.NotImplementedException;
import com.rennerix.idt.commons.util.Assert;
import com.rennerix.idt.commons.util.StringUtil;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Attributes implements org.xml.sax.Attributes {

	protected List attributes;
	
	public Attributes(List attributes) {
		// A null list is treated as having no attributes, so getLength returns 0.
		if (attributes == null) {
			this.attributes = Collections.EMPTY_LIST;
		} else {
			this.attributes = attributes;
		}
	}
	
	public int getLength() {
		return attributes.size();
	}

	public String getURI(int index) {
		// A namespace whose URI is null is reported as the empty string, which SAX uses for no
		// namespace.
		return StringUtil.nullToEmpty(((Attribute) attributes.get(index)).getNameSpace().getURI());
	}

	public String getLocalName(int index) {
		String localName = ((Attribute) attributes.get(index)).getLocalName();
		Assert.isTrue(localName != null);
		return localName;
	}

	public String getQName(int index) {
		String qName = ((Attribute) attributes.get(index)).getQName();
		Assert.isTrue(qName != null);
		return qName;
	}

	public String getType(int index) {
		return "CDATA";
	}

	public String getValue(int index) {
		String value = ((Attribute) attributes.get(index)).getValue();
		Assert.isTrue(value != null);
		return value;
	}

	/**
	 * Matches on the namespace URI, with a null URI compared as "", and on the local name. Returns
	 * the first matching position, or -1 when nothing matches.
	 */
	public int getIndex(String uri, String localName) {
		Assert.isTrue(uri != null);
		Assert.isTrue(localName != null);
		int length = attributes.size();
		for (int i = 0; i < length; i++) {
			Attribute attribute = (Attribute) attributes.get(i);
			if (uri.equals(StringUtil.nullToEmpty(attribute.getNameSpace().getURI()))) {
				if (attribute.getLocalName().equals(localName)) {
					Assert.isTrue(attribute.getValue() != null);
					return i;
				}
			}
		}
		return -1;
	}

	public int getIndex(String uri) {
		throw new NotImplementedException();
	}

	public String getType(String uri, String localName) {
		throw new NotImplementedException();
	}

	public String getType(String uri) {
		throw new NotImplementedException();
	}

	public String getValue(String uri, String localName) {
		throw new NotImplementedException();
	}

	/**
	 * Compares against the prefixed form from Attribute.getQName, so "x:id" does not match an
	 * attribute stored as plain "id". Returns null when nothing matches.
	 */
	public String getValue(String qName) {
		Iterator i = attributes.iterator();
		while (i.hasNext()) {
			Attribute attribute = (Attribute) i.next();
			if (attribute.getQName().equals(qName)) {
				Assert.isTrue(attribute.getValue() != null);
				return attribute.getValue();
			}
		}
		return null;
	}
	
}
