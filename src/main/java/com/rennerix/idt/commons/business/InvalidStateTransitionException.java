package com.rennerix.idt.commons.business;

/**
 * Exception thrown when a domain object fails to transition from one state to another - e.g. from APPROVED to
 * PROCESSED.
 *
 */
public class InvalidStateTransitionException extends RuntimeException{
    /**
     * Free-form message for failures not described by two state names.
     */
    public InvalidStateTransitionException(final String message) {
        super(message);
    }

    /**
     * Gives messages of the form "APPROVED -> PROCESSED".
     */
    public InvalidStateTransitionException(final String sourceState, final String targetState) {
        super(sourceState + " -> " + targetState);
    }
}
