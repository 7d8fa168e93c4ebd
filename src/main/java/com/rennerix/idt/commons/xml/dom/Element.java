/*
 * Mutable XML tree node holding a name (prefix plus a Class), a child list of Elements and text,
 * attributes, and prefix mappings. An element without a Class is a fragment: adding one to a
 * parent splices in its child elements instead, and DOMReader emits only its children. After lock,
 * mutators throw for the whole subtree. While an iterator from getChildElementsIterator is out,
 * child-list changes are refused until freeChildElementsIterator is called. Prefix lookup climbs
 * the parent chain, so parent links must be set with setParent.
 */
package com.rennerix.idt.commons.xml.dom;

import com.rennerix.idt.commons.util.Assert;
import com.rennerix.idt.commons.util.AssertionFailedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Element extends DOMObject {

	/**
	 * Answers the reserved "xml" prefix when no element on the parent chain declares it.
	 */
	protected static final Mapping xmlMapping = new Mapping("xml", "http://www.w3.org/XML/1998/namespace");
	
	protected String prefix;
	protected Class elementClass;
	protected Element parent;
	protected List childs; // elements will be Element, rest can be String or Text
	protected List attributes;
	protected Map mappings;
	protected boolean locked;
	/**
	 * Set while a child-element iterator is handed out. It is a single flag, so freeing one
	 * iterator clears it for all of them.
	 */
	protected boolean iterating;
	
	/**
	 * Leaves elementClass null, so the new element is a fragment until setName is called.
	 */
	public Element() {
	}
	
	public Element(NameSpace nameSpace, String qName) {
		setName(nameSpace, qName);
	}
	
	public void addChild(Element element) {
		if (locked) {
			throw new LockedException();
		}
		if (iterating) {
			throw new ConcurrentModificationException();
		}
		if (childs == null) {
			childs = new ArrayList();
		}
		// Only the fragment's Element children are moved across; its text is not copied. Each
		// child goes through this method, so nested fragments are flattened too. The fragment's
		// iterating flag is cleared in finally, even when an add fails.
		if (element.isFragment()) {
			Iterator i = element.getChildElementsIterator();
			try {
				while (i.hasNext()) {
					addChild((Element) i.next());
				}
			} finally {
				element.freeChildElementsIterator();
			}
		} else {
			childs.add(element);
		}
	}
	
	public void addChild(int pos, Element element) {
		if (locked) {
			throw new LockedException();
		}
		if (iterating) {
			throw new ConcurrentModificationException();
		}
		if (childs == null) {
			childs = new ArrayList();
		}
		if (element.isFragment()) {
			Iterator i = element.getChildElementsIterator();
			try {
				while (i.hasNext()) {
					// pos advances with each element so the fragment's children keep their order:
					// a fragment [a, b] added at 2 puts a at 2 and b at 3.
					addChild(pos++, (Element) i.next());
				}
			} finally {
				element.freeChildElementsIterator();
			}
		} else {
			childs.add(pos, element);
		}
	}
	
	public void addText(String text) {
		if (locked) {
			throw new LockedException();
		}
		if (iterating) {
			throw new ConcurrentModificationException();
		}
		if (childs == null) {
			childs = new ArrayList();
		}
		childs.add(text);
	}
	
	public void setParent(Element element) {
		if (locked) {
			throw new LockedException();
		}
		parent = element;
	}
	
	public Element getParent() {
		return parent;
	}
	
	public List getChilds() {
		if (childs == null) {
			return Collections.EMPTY_LIST;
		}
		return childs;
	}
	
	/**
	 * Must be paired with freeChildElementsIterator; until then every child-list change on this
	 * element throws ConcurrentModificationException.
	 */
	public ChildElementsIterator getChildElementsIterator() {
		iterating = true;
		return new ChildElementsIterator(this);
	}
	
	public void freeChildElementsIterator() {
		iterating = false;
	}
	
	public List getAttributes() {
		if (attributes == null) {
			return Collections.EMPTY_LIST;
		}
		return attributes;
	}
	
	public String toString() {
		if (prefix == null) {
			return getLocalName();
		}
		return prefix + ":" + getLocalName();
	}
	
	public void addAttribute(NameSpace nameSpace, String qName, String value) {
		if (locked) {
			throw new LockedException();
		}
		Assert.isTrue(!isFragment(), "Fragment not expected");
		if (attributes == null) {
			attributes = new ArrayList();
		}
		attributes.add(new Attribute(nameSpace, qName, value));
	}

	public void setMappings(HashMap mappings) {
		if (locked) {
			throw new LockedException();
		}
		this.mappings = mappings;
	}

	/**
	 * Searches this element's mappings, then each ancestor's in turn. Only when nothing on the
	 * chain matches does "xml" map to the built-in namespace; any other unknown prefix gives null.
	 */
	public Mapping getMapping(String prefix) {
		if (mappings != null) {
			Mapping mapping = (Mapping) mappings.get(prefix);
			if (mapping != null) {
				return mapping;
			}
		}
		if (parent != null) {
			return parent.getMapping(prefix);
		}
		if ("xml".equals(prefix)) {
			return xmlMapping;
		}
		return null;
	}

	public boolean hasChilds() {
		return childs != null;
	}
	
	public Object getChild(int i) {
		return childs.get(i);
	}
	
	/**
	 * Expects exactly one child and casts it to String, so it suits elements holding a single text
	 * child. An element with no children gives "".
	 */
	public String getText() {
		if (childs == null) {
			return "";
		}
		Assert.isTrue(childs.size() == 1, "Expecting only 1 text node");
		return (String) childs.get(0);
	}

	public String getLocalName() {
		return elementClass.getLocalName();
	}
	
	public String getQName() {
		if (prefix == null) {
			return getLocalName();
		}
		return prefix + ":" + getLocalName();
	}

	public String getAttributeValue(String localName) {
		Attribute attribute = getAttribute(localName);
		if (attribute != null) {
			return attribute.getValue();
		}
		return null;
	}

	public boolean getBooleanAttribute(String localName) {
		Attribute attribute = getAttribute(localName);
		if (attribute != null) {
			// Only the exact value "true" counts; "TRUE", "1" and a missing attribute all give
			// false.
			return attribute.getValue().equals("true");
		}
		return false;
	}

	/**
	 * An empty value is returned as it is; only a missing attribute raises
	 * AssertionFailedException.
	 */
	public String getAttributeValueNonEmpty(String localName) {
		String result = getAttributeValue(localName);
		if (result != null) {
			return result;
		}
		throw new AssertionFailedException("attribute [" + localName + "] not found");
	}
	
	public Class getElementClass() {
		return elementClass;
	}
	
	public boolean isClass(Class elementClass) {
		return this.elementClass == elementClass;
	}

	public NameSpace getNameSpace() {
		return elementClass.getNameSpace();
	}

	/**
	 * The locked flag is set first, then the lists and map are replaced with unmodifiable views.
	 * Changes made through those collections then throw UnsupportedOperationException. Each child
	 * element is locked in turn.
	 */
	public void lock() {
		locked = true;
		if (childs != null) {
			childs = Collections.unmodifiableList(childs);
			Iterator i = childs.iterator();
			while (i.hasNext()) {
				Object object = i.next();
				if (object instanceof Element) {
					((Element) object).lock();
				}
			}
		}
		if (attributes != null) {
			attributes = Collections.unmodifiableList(attributes);
		}
		if (mappings != null) {
			mappings = Collections.unmodifiableMap(mappings);
		}
	}
	
	/**
	 * Matches on local name alone, ignoring namespace and prefix, and returns the first match.
	 */
	protected Attribute getAttribute(String localName) {
		if (attributes != null) {
			Iterator i = attributes.iterator();
			while (i.hasNext()) {
				Attribute attribute = (Attribute) i.next();
				if (attribute.getLocalName().equals(localName)) {
					return attribute;
				}
			}
		}
		return null;
	}

	public void setAttributeValue(String localName, String value) {
		Assert.isTrue(value != null);
		if (locked) {
			throw new LockedException();
		}
		Assert.isTrue(!isFragment(), "Fragment not expected");
		Attribute attribute = getAttribute(localName);
		if (attribute != null) {
			attribute.setValue(value);
		} else {
			// A missing attribute is added under NameSpace.getNameSpace(null), with the given name
			// used as it stands.
			addAttribute(NameSpace.getNameSpace(null), localName, value);
		}
	}

	public void setName(NameSpace nameSpace, String qName) {
		if (locked) {
			throw new LockedException();
		}
		// "p:item" sets the prefix to "p" and resolves "item"; a plain name resets the prefix to
		// null.
		String[] result = qName.split(":");
		if (result.length == 2) {
			prefix = result[0];
			qName = result[1];
		} else {
			prefix = null;
		}
		elementClass = nameSpace.getClass(qName);
	}

	public void transferChilds(Element to) {
		if (locked) {
			throw new LockedException();
		}
		// The list object itself moves to the target and replaces whatever children the target
		// had; this element ends with none.
		to.childs = childs;
		removeChilds();
	}

	public void addChildBefore(Element child, Element before) {
		if (locked) {
			throw new LockedException();
		}
		if (iterating) {
			throw new ConcurrentModificationException();
		}
		// before must already be in the child list.
		int i = childs.indexOf(before);
		addChild(i, child);
	}

	public void removeAttribute(String localName) {
		if (locked) {
			throw new LockedException();
		}
		Assert.isTrue(!isFragment(), "Fragment not expected");
		if (attributes != null) {
			Iterator i = attributes.iterator();
			while (i.hasNext()) {
				Attribute attribute = (Attribute) i.next();
				if (attribute.getLocalName().equals(localName)) {
					i.remove();
					return;
				}
			}
		}
	}

	public void clearName() {
		if (locked) {
			throw new LockedException();
		}
		prefix = null;
		elementClass = null;
	}

	public void removeChilds() {
		if (locked) {
			throw new LockedException();
		}
		if (iterating) {
			throw new ConcurrentModificationException();
		}
		childs = null;
	}

	public boolean isFragment() {
		return elementClass == null;
	}

	public boolean isLocked() {
		return locked;
	}
		
}
