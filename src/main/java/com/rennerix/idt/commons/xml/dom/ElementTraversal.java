/*
 * Steps through the descendants of a starting element in document order, one per call to next, and
 * returns null when none remain. The starting element is reachable only through current, before
 * the first next. A stack of Pointer objects holds the child index reached at each level, and
 * climbing back up follows each element's parent field.
 */
package com.rennerix.idt.commons.xml.dom;

import com.rennerix.idt.commons.util.Assert;

import org.apache.commons.collections.ArrayStack;

public class ElementTraversal {

	protected Element current;
	protected boolean skipChildren;
	protected ArrayStack stack;
	
	public ElementTraversal(Element element) {
		current = element;
		skipChildren = false;
		stack = new ArrayStack();
	}
	
	public Element next() {
		Element element = traverseElements(current);
		current = element;
		return element;
	}
	
	public Element current() {
		Assert.isTrue(current != null, "No current element.");
		return current;
	}
	
	/**
	 * Skips the descent for the next call only; the flag resets once it has been used.
	 */
	public void skipChildren() {
		skipChildren = true;
	}

	protected Element traverseElements(Element current) {
		if (!skipChildren) {
			if (current.hasChilds()) {
				int max = current.childs.size();
				for (int i = 0; i < max; i++) {
					Object object = current.getChild(i);
					if (object instanceof Element) {
						stack.push(new Pointer(i));
						return (Element) object;
					}
				}
			}
		} else {
			skipChildren = false;
		}
		// Take a start element with children [A, "t", B], where A has no child elements. After A,
		// the pointer moves from 0 past the text to 2 and B is returned. After B, index 3 is past
		// the end, the level is popped, and null follows.
		while (!stack.empty()) {
			Element parent = current.parent;
			Pointer pointer = (Pointer) stack.peek();
			int i = pointer.get();
			i++;
			int max = parent.childs.size();
			while (i < max) {
				Object object = parent.getChild(i);
				if (object instanceof Element) {
					pointer.set(i);
					return (Element) object;
				}
				i++;
			}
			current = parent;
			stack.pop();
		}
		return null;
	}
	
	public int getDepth() {
		return stack.size();
	}
	
}
