package com.rennerix.idt.commons;

/**
 * Unchecked exception for failures the caller can not resolve, such as SQL, IO or configuration
 * errors. A wrapped exception stays available as the cause.
 */
public class SystemException extends RuntimeException {

    public SystemException(String message) {
        super(message);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }
}
