package com.rennerix.idt.commons.business;

/**
 * Generic interface to be used  when processing a result set
 */
public interface ResultWriter {

    /**
     * Write the header record with the column names.
     * @param header the column names to write
     */
    void writeHeader(String[] header);

    /**
     * Write one record with values.
     * @param values the values to write.
     */
    void writeRecord(Object[] values);

    /**
     * Flush the output to its most durable storage.
     */
    void flush();
}
