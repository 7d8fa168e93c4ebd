/*
 * Pairs a local name with its NameSpace and drops any prefix, so "p:item" and "item" both give
 * "item". In this package, Class means this type, not java.lang.Class.
 */
package com.rennerix.idt.commons.xml.dom;

public class Class {

	protected String localName;
	protected NameSpace nameSpace;
	
	public Class(NameSpace nameSpace, String qName) {
		this.nameSpace = nameSpace;
		String[] result = qName.split(":");
		if (result.length == 2) {
			localName = result[1];
		} else {
			localName = result[0];
		}
	}

	public NameSpace getNameSpace() {
		return nameSpace;
	}

	public String getLocalName() {
		return localName;
	}
	
	public String toString() {
		return localName + "@" + nameSpace;
	}
	
}
