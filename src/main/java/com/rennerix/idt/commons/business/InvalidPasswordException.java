package com.rennerix.idt.commons.business;

/**
 * Exception class used to signal invalid passwords.
 * The message for this exception should be localized for use as a userfriendly message.
 */
public class InvalidPasswordException extends Exception {

}
