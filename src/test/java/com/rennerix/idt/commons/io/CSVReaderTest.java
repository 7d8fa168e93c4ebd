/*
 * Checks CSVReader.readLine filling a fixed three-slot array: quoted fields keep their commas,
 * tabs are not separators, blank lines are skipped, extra fields are dropped, missing ones become
 * "", and false marks the end of input.
 */
package com.rennerix.idt.commons.io;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

public class CSVReaderTest {

    @Test
    public void readLines() throws Exception {
        CSVReader reader = new CSVReader(new StringReader("a b,\"c, d\",e\r\n\n\nx\ty\n1,2,3,4\nlast"));
        String[] fields = new String[3];
        assertTrue(reader.readLine(fields));
        assertArrayEquals(new String[] { "a b", "c, d", "e" }, fields);
        assertTrue(reader.readLine(fields));
        assertArrayEquals(new String[] { "x\ty", "", "" }, fields);
        assertTrue(reader.readLine(fields));
        assertArrayEquals(new String[] { "1", "2", "3" }, fields);
        assertTrue(reader.readLine(fields));
        assertArrayEquals(new String[] { "last", "", "" }, fields);
        assertFalse(reader.readLine(fields));
        reader.close();
    }
}
