/*
 * Holds one attribute value with its optional prefix and a Class resolved from a NameSpace. That
 * Class supplies the local name and the namespace that Attributes and Element use for lookups.
 */
package com.rennerix.idt.commons.xml.dom;

import com.rennerix.idt.commons.util.Assert;

public class Attribute {

	protected String prefix;
	protected Class attributeClass;
	protected String value;
	
	protected Attribute() {
	}
	
	public Attribute(NameSpace nameSpace, String qName, String value) {
		Assert.isTrue(nameSpace != null);
		Assert.isTrue(qName != null);
		Assert.isTrue(value != null);
		// A prefixed name such as "a:b" keeps "a" as the prefix and resolves only "b" through the
		// namespace. An unprefixed name leaves the prefix null.
		String[] result = qName.split(":");
		if (result.length == 2) {
			prefix = result[0];
			qName = result[1];
		}
		attributeClass = nameSpace.getClass(qName);
		this.value = value;
	}

	public String getLocalName() {
		return attributeClass.getLocalName();
	}
	
	protected String getQName() {
		if (prefix == null) {
			return getLocalName();
		}
		return prefix + ":" + getLocalName();
	}
	
	public String getValue() {
		return value;
	}
	
	protected void setValue(String value) {
		this.value = value;
	}
	
	public Class getAttributeClass() {
		return attributeClass;
	}

	public boolean hasLocalName(String name) {
		return getLocalName().equals(name);
	}
	
	public String toString() {
		if (prefix == null) {
			return getLocalName();
		}
		return prefix + ":" + getLocalName();
	}
	
	public Attribute cloneAttribute() {
		// The copy shares the same Class object, so the clone keeps the same local name and
		// namespace.
		Attribute attribute = new Attribute();
		attribute.attributeClass = attributeClass;
		attribute.prefix = prefix;
		attribute.value = value;
		return attribute;
	}

	public NameSpace getNameSpace() {
		return attributeClass.getNameSpace();
	}

}
