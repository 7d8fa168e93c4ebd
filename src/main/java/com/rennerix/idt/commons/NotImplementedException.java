package com.rennerix.idt.commons;

/**
 * This {@link RuntimeException} is thrown when a method should be implemented but isn't already. All methods in the
 * application where this {@link RuntimeException} is thrown need to be replaced with a real implementation.
 */
public class NotImplementedException extends UnsupportedOperationException {

}
