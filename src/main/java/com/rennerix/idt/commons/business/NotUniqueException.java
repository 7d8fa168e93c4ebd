package com.rennerix.idt.commons.business;

/**
 * Occurs when an insert or update would result in a duplicate database row.
 */
public class NotUniqueException extends DatastoreConstraintException {
}
