package com.rennerix.idt.commons.business;

/**
 * Exceptionclass used to signal failed authentication.
 * The message for this exception should be localized for use as a userfriendly message.
 */
public class AuthenticationFailedException extends Exception {

}
