/*
 * Walks an element's child list forward and yields only Element entries, skipping text. pos is the
 * index the next scan starts from; current is the index of the last returned element, or -1 when
 * remove and set are refused. The iterator works on the element's own list, so add, remove and set
 * change that element's children.
 */
package com.rennerix.idt.commons.xml.dom;

import com.rennerix.idt.commons.NotImplementedException;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class ChildElementsIterator implements ListIterator {

	Element element;
	List childs;
	int pos;
	int current;
	
	public ChildElementsIterator(Element element) {
		this.element = element;
		this.childs = element.childs;
		pos = 0;
		current = -1;
	}
	
	/**
	 * Inserts before the next unscanned child and clears current, so a remove or set right after
	 * add throws IllegalStateException.
	 */
	public void add(Object o) {
		childs.add(pos, o);
		pos++;
		current = -1;
	}

	public void remove() {
		if (current < 0) {
			throw new IllegalStateException();
		}
		childs.remove(current);
		pos = current;
	}

	public void set(Object o) {
		if (current < 0) {
			throw new IllegalStateException();
		}
		childs.set(current, o);
	}
	
	public boolean hasNext() {
		if (childs == null) {
			return false;
		}
		int i = pos;
		int max = childs.size();
		while (i < max && !(childs.get(i) instanceof Element)) {
			++i;
		}
		return i < max;
	}

	public boolean hasPrevious() {
		throw new NotImplementedException();
	}

	public Object next() throws NoSuchElementException {
		int i = pos;
		int max = childs.size();
		// With children ["t", E1, "u", E2] and pos 0, the scan stops at index 1. pos then becomes
		// 2 and current becomes 1.
		while (i < max && !(childs.get(i) instanceof Element)) {
			++i;
		}
		if (i >= max) {
			throw new NoSuchElementException(); 
		}
		pos = i + 1;
		current = i;
		return childs.get(i);
	}

	public int nextIndex() {
		throw new NotImplementedException();
	}

	public Object previous() throws NoSuchElementException {
		throw new NotImplementedException();
	}

	public int previousIndex() {
		throw new NotImplementedException();
	}	
	
	
}
