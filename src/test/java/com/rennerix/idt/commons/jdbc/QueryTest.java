/*
 * Tests the jdbc Query against idt_query: 1500 rows with ids 1-1500 and names "n"+id, except row 1
 * named O'Brien, and amount NULL for ids 1-10. It covers the binding forms, expansion to "?"
 * placeholders, splitting of long ORACLE-IN lists, updates, and the AssertionFailedException
 * messages. All statements go through a tracked connection so the tests can check they were
 * closed.
 */
package com.rennerix.idt.commons.jdbc;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.TestDatabase;
import com.rennerix.idt.commons.util.AssertionFailedException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class QueryTest {

    /** Keeps the statements that the connection makes. */
    static List<AutoCloseable> made = new ArrayList<AutoCloseable>();
    static Connection connection;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDatabase.execute("DROP TABLE IF EXISTS idt_query",
                "CREATE TABLE idt_query (id INT PRIMARY KEY, name VARCHAR(20), amount INT)",
                "INSERT INTO idt_query SELECT seq, CONCAT('n', seq), IF(seq > 10, seq, NULL) FROM seq_1_to_1500",
                "UPDATE idt_query SET name = 'O''Brien' WHERE id = 1");
        // Wrapped once for the whole class; made collects each statement this connection creates.
        connection = TestDatabase.tracked(Connection.class, TestDatabase.connect(), made);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        connection.close();
        TestDatabase.execute("DROP TABLE idt_query");
    }

    /**
     * Builds the WHERE text from the caller's string and binds one parameter; getUniqueInt needs
     * exactly one row.
     */
    static int count(String where, String name, Object value) {
        Query query = new Query("SELECT COUNT(*) FROM idt_query WHERE " + where);
        query.setParameter(name, value);
        return query.getUniqueInt(connection);
    }

    @Test
    public void parameters() {
        assertEquals(1, count("id = #{id}", "id", 5));
        // <=> is NULL-safe equality, so a null parameter matches the ten NULL amounts.
        assertEquals(10, count("amount <=> #{amount}", "amount", null));
        assertEquals(3, count("id IN (#{ids})", "ids", Arrays.asList(1, 2, 3)));
        assertEquals(2, count("id IN (#{ids})", "ids", new int[] { 4, 5 }));
        assertEquals(3, count("id IN (#{'ids})", "ids", Arrays.asList(1, 2, 3)));
        assertEquals(2, count("id IN (#{'ids})", "ids", new int[] { 4, 5 }));
        // The quoted form still matches a value that contains an apostrophe.
        assertEquals(1, count("name = #{'name}", "name", "O'Brien"));
        assertEquals(10, count("amount <=> #{'amount}", "amount", null));

        Query query = new Query("SELECT id FROM idt_query WHERE id IN (#{ids}) AND name <> #{name}");
        query.setParameter("ids", new int[] { 1, 2, 3 });
        query.setParameter("name", "n2");
        ArrayList<String> pars = new ArrayList<String>();
        // Each collection element becomes one "?", while pars gets one name per marker: "ids"
        // once, then "name".
        assertEquals("SELECT id FROM idt_query WHERE id IN (?,?,?) AND name <> ?", query.getPreparedSQL(pars));
        assertEquals(Arrays.asList("ids", "name"), pars);
        // Ids 1-3 minus the row named n2 leaves rows 1 and 3.
        assertEquals(2, JdbcUtil.resultSetToList(query.executeQuery(connection)).size());
    }

    @Test
    public void oracleInOver1000Values() {
        List<Integer> ids = new ArrayList<Integer>();
        Integer[] array = new Integer[1200];
        for (int i = 1; i <= 1200; i++) {
            ids.add(i);
            array[i - 1] = i;
        }
        // 1200 values are split into more than one "id IN (...)" group joined by OR, all inside
        // outer parentheses.
        Query query = new Query("SELECT COUNT(*) FROM idt_query WHERE #{ORACLE-IN id ids}");
        query.setParameter("ids", ids);
        String sql = query.getPreparedSQL(new ArrayList<String>());
        assertTrue(sql.contains("?) OR id IN (?,"));
        assertTrue(sql.endsWith("?))"));
        assertEquals(1200, query.getUniqueInt(connection));
        // The quoted form and an Integer[] also count all 1200 rows; with int[] { 1, 1400 } both
        // ids exist, giving 2.
        assertEquals(1200, count("#{ORACLE-IN id 'ids}", "ids", array));
        assertEquals(2, count("#{ORACLE-IN id 'ids}", "ids", new int[] { 1, 1400 }));
    }

    @Test
    public void updateAndFailures() throws Exception {
        // Clears earlier tests' statements, so the check at the end covers only this test's,
        // including the failing ones.
        made.clear();
        Query update = new Query("UPDATE idt_query SET amount = #{amount} WHERE id IN (#{ids})");
        update.setParameter("amount", 7);
        update.setParameter("ids", Arrays.asList(1, 2));
        // executeUpdate returns the number of affected rows, here ids 1 and 2.
        assertEquals(2, update.executeUpdate(connection));
        assertEquals(2, count("amount = #{amount}", "amount", 7));

        // Each failure surfaces as AssertionFailedException with the message given: no row or
        // several rows for a unique read, an empty collection, an unset marker, and a scalar given
        // to ORACLE-IN.
        assertFails("Expecting a single row, got none", "id = #{id}", "id", -1);
        assertFails("Expecting a single row, got more than 1", "id < #{id}", "id", 3);
        assertFails("Parameter [x] is empty collection", "id IN (#{x})", "x", Collections.emptyList());
        assertFails("Parameter [other] not set", "id = #{other}", "id", 1);
        assertFails("ORACLE-IN needs an Array or Collection parameter", "#{ORACLE-IN id x}", "x", 1);
        try {
            // java.util.Date is refused at setParameter time, before any SQL is built.
            new Query("SELECT 1").setParameter("d", new Date());
            fail();
        } catch (AssertionFailedException e) {
            assertTrue(e.getMessage().startsWith("java.util.Date not supported"));
        }
        TestDatabase.assertClosed(made);
    }

    /**
     * Runs the query and expects its AssertionFailedException message to equal the given text.
     */
    static void assertFails(String message, String where, String name, Object value) {
        try {
            Query query = new Query("SELECT id FROM idt_query WHERE " + where);
            query.setParameter(name, value);
            query.getUniqueInt(connection);
            fail(message);
        } catch (AssertionFailedException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
