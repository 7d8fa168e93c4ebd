/*
 * Tests the jdbc layer on MariaDB: PASDataSource lookup through JNDI, nested Transaction commit
 * and rollback, the identity and sequence readers, SQLException translation, OracleDBCPDataSource
 * pooling and SQLUtil's string helpers. setUp binds jdbc/test and recreates idt_tx, whose name
 * column is unique, together with sequence idt_tx_seq. The helpers count and insert build their
 * SQL with Query's #{name} markers.
 */
package com.rennerix.idt.commons.jdbc;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.TestDatabase;
import com.rennerix.idt.commons.business.JdbcSupport;
import com.rennerix.idt.commons.business.NotUniqueException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatabaseTest {

    @BeforeClass
    public static void setUp() throws Exception {
        TestDatabase.bindDataSource();
        TestDatabase.execute("DROP TABLE IF EXISTS idt_tx", "DROP SEQUENCE IF EXISTS idt_tx_seq",
                "CREATE TABLE idt_tx (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20) UNIQUE)",
                "CREATE SEQUENCE idt_tx_seq");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        TestDatabase.execute("DROP TABLE idt_tx", "DROP SEQUENCE idt_tx_seq");
    }

    /**
     * Uses its own connection, so it sees only committed rows; this lets it tell an open
     * transaction's insert from a committed one.
     */
    static int count(String name) throws SQLException {
        Connection connection = TestDatabase.connect();
        try {
            Query query = new Query("SELECT COUNT(*) FROM idt_tx WHERE name = #{name}");
            query.setParameter("name", name);
            return query.getUniqueInt(connection);
        } finally {
            connection.close();
        }
    }

    static void insert(Connection connection, String name) throws SQLException {
        Query query = new Query("INSERT INTO idt_tx (name) VALUES (#{name})");
        query.setParameter("name", name);
        query.executeUpdate(connection);
    }

    @Test
    public void dataSourceFromJndi() throws Exception {
        // Clearing the source makes it come from JNDI again. The reported name lists jdbc/missing
        // before jdbc/test, the one setUp bound.
        PASDataSource.setDataSource(null);
        Connection connection = PASDataSource.getConnection();
        try {
            assertEquals("jdbc/missing,jdbc/test", PASDataSource.getDataSourceName());
            assertTrue(connection.getAutoCommit());
            ResultSet result = connection.createStatement().executeQuery("SELECT CURRENT_USER()");
            result.next();
            assertTrue(result.getString(1).startsWith("root@"));
        } finally {
            connection.close();
        }
    }

    @Test
    public void transactions() throws Exception {
        Transaction transaction = PASDataSource.getTransaction();
        // A nested open, even READONLY, hands back the same connection; setCommit is refused at
        // the readonly level.
        Connection outer = transaction.open();
        insert(outer, "committed");
        assertSame(outer, transaction.open(Transaction.READONLY));
        try {
            transaction.setCommit();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("setCommit( ) not possible on readonly transaction.", e.getMessage());
        }
        // Closing the inner level leaves the outer one open and uncommitted, so count still sees 0
        // until the outer setCommit and close.
        transaction.close();
        assertSame(outer, PASDataSource.getExistingTransaction().getConnection());
        assertEquals(0, count("committed"));
        transaction.setCommit();
        transaction.close();
        assertEquals(1, count("committed"));

        Connection connection = transaction.open();
        insert(connection, "rolledback");
        // The inner level closes without setCommit, so the outer setCommit cannot save the insert:
        // the row is rolled back.
        transaction.open();
        transaction.close();
        transaction.setCommit();
        transaction.close();
        assertEquals(0, count("rolledback"));
        // After the outermost close no transaction remains, so getExistingTransaction throws.
        try {
            PASDataSource.getExistingTransaction();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Transaction not open", e.getMessage());
        }

        // the session user's call fails on MariaDB: the connection still goes back
        List<AutoCloseable> made = new ArrayList<AutoCloseable>();
        DataSource dataSource = PASDataSource.getDataSource();
        // The proxy records every connection the source hands out, so the test can see that
        // exactly one was made and closed.
        PASDataSource.setDataSource(TestDatabase.tracked(DataSource.class, dataSource, made));
        try {
            Transaction user = new Transaction();
            user.setUser("clerk");
            try {
                user.open();
                fail();
            } catch (SystemException e) {
                assertEquals(1, made.size());
                TestDatabase.assertClosed(made);
            }
        } finally {
            // Restores the untracked source so the other tests are unaffected.
            PASDataSource.setDataSource(dataSource);
        }
    }

    @Test
    public void identitySequenceAndErrors() throws Exception {
        Connection connection = TestDatabase.connect();
        try {
            insert(connection, "identity");
            ResultSet result = connection.createStatement().executeQuery("SELECT id FROM idt_tx WHERE name = 'identity'");
            result.next();
            List<AutoCloseable> made = new ArrayList<AutoCloseable>();
            Connection tracked = TestDatabase.tracked(Connection.class, connection, made);
            // getIdentity returns the id generated by this connection's last insert. Passing the
            // tracked proxy records the statements it creates.
            assertEquals(result.getInt(1), Database.getIdentity(tracked));
            // Two NEXTVAL calls leave the sequence at 2, which getSequence reports for the base
            // name idt_tx.
            connection.createStatement().executeQuery("SELECT NEXTVAL(idt_tx_seq), NEXTVAL(idt_tx_seq)");
            assertEquals(2, Database.getSequence(tracked, "idt_tx"));
            // The statements both helpers made on the tracked connection must all be closed.
            TestDatabase.assertClosed(made);

            try {
                // A second "identity" breaks the UNIQUE column; translateSQLException returns a
                // NotUniqueException for it.
                insert(connection, "identity");
                fail();
            } catch (SQLException e) {
                assertTrue(JdbcSupport.translateSQLException(e) instanceof NotUniqueException);
            }
            try {
                // A syntax error is not translated into a business exception:
                // translateSQLException throws SystemException with the original SQLException as
                // cause.
                connection.createStatement().execute("SELECT FROM");
                fail();
            } catch (SQLException e) {
                try {
                    JdbcSupport.translateSQLException(e);
                    fail();
                } catch (SystemException e2) {
                    assertSame(e, e2.getCause());
                }
            }
        } finally {
            connection.close();
        }
    }

    @Test
    public void connectionPool() throws Exception {
        OracleDBCPDataSource pool = new OracleDBCPDataSource();
        pool.setDriverClassName("org.mariadb.jdbc.Driver");
        pool.setUrl(TestDatabase.URL);
        pool.setUsername("root");
        pool.setPassword("");
        // Two borrow-and-close cycles leave one idle connection, because the second borrow reused
        // the first.
        for (int i = 0; i < 2; i++) {
            Connection connection = pool.getConnection();
            assertEquals(1, new Query("SELECT 1").getUniqueInt(connection));
            connection.close();
        }
        assertEquals(1, pool.getNumIdle());
        pool.close();
    }

    @Test
    public void sqlUtil() {
        // addSort skips null columns and adds no ORDER BY when all are null.
        assertEquals("SELECT x ORDER BY a, b DESC", SQLUtil.addSort("SELECT x", new String[] { "a", null, "b DESC" }));
        assertEquals("SELECT x", SQLUtil.addSort("SELECT x", new String[] { null }));
        // Worked example: "A_b*?%" is lower-cased, "_" is escaped, "*" becomes "%", "?" becomes
        // "_", and a literal "%" is escaped.
        assertEquals("a\\_b%_\\%", SQLUtil.translateWildCards("A_b*?%"));
        // Backslash is doubled, and ";", "%" and "_" each get a leading backslash.
        assertEquals("a\\\\b\\;c\\%d\\_e", SQLUtil.escapeWildCards("a\\b;c%d_e"));
        assertEquals("?,?,?", SQLUtil.getQuestionMarks(3));
        assertEquals("", SQLUtil.getQuestionMarks(0));
    }
}
