package com.rennerix.idt.commons.business;

/**
 * Exception class indicating unauthorized execution of some operation.
 */
public class NotAuthorizedException extends RuntimeException {
}
