package com.rennerix.idt.commons.business;

/**
 * Optimistic locking exception class.
 * 
 */
public class OptimisticLockingException extends RuntimeException {

}
