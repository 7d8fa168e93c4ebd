/*
 * Empty abstract base type; Element is its subclass here.
 */
package com.rennerix.idt.commons.xml.dom;

public abstract class DOMObject {
	
}
