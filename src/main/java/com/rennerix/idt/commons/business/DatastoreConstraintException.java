package com.rennerix.idt.commons.business;

/**
 * Base class for all errors that occur because a constraint on the datastore would be violated.
 *
 * Subclasses may resolve or simply display these errors to the user.
 */
public class DatastoreConstraintException extends Exception {

}
