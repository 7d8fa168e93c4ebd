package com.rennerix.idt.commons.business;

/**
 * Exceptionclass used to signal that a specific database row could not be found.
 *
 */
public class RowNotFoundException extends Exception {

}
