package com.rennerix.idt.commons.xml.dom;

/**
 * A namespace prefix bound to a URI. A null prefix is the default namespace.
 */
public class Mapping {

	protected String prefix;
	protected String uri;

	public Mapping(String prefix, String uri) {
		this.prefix = prefix;
		this.uri = uri;
	}

	public String getURI() {
		return uri;
	}

	public String toString() {
		return (prefix == null ? "xmlns" : "xmlns:" + prefix) + "=" + uri;
	}

}
