package com.rennerix.idt.commons.logging;

/**
 * We make the indent value threadspecific, so that logging of different threads doesn't give a mixed result.
 */
class Indent {

	/**
	 * Current indent in spaces. Logger keeps it at zero or above.
	 */
	int	indent;

	int get() {
		return indent;
	}

	void set(int indent) {
		this.indent = indent;
	}
}
