package com.rennerix.idt.commons.business;

/**
 * A call back interface used by a domain layer worker to communicate with client that is interested in the progress of
 * the worker.
 *
 */
public interface ProcessingCallBack {
    /**
     * Called by the worker to report its progress as a count.
     */
    void processed(int total);
}
