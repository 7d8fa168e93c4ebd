package com.rennerix.idt.commons.xml.dom;

/**
 * A text child of an Element, as an alternative to a plain String child.
 */
public class Text extends DOMObject {

	protected String text;

	public Text(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

}
