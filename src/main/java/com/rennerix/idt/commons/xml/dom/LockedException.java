/*
 * Unchecked exception thrown by Element mutators after lock has been called on that element or on
 * an ancestor.
 */
package com.rennerix.idt.commons.xml.dom;

public class LockedException extends RuntimeException {

	public LockedException() {
		super();
	}
	
	public LockedException(String message) {
		super(message);
	}
	
	public LockedException(String message, Throwable cause) {
		super(message, cause);
	}

	public LockedException(Throwable cause) {
		super(cause);
	}
	
}
