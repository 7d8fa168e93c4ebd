package com.rennerix.idt.commons.jdbc;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.util.PropUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for performing jdbc operations in PAS.
 */
public class PASDataSource {
    /**
     * All fields are static, so every caller in the JVM shares one configuration and one
     * datasource.
     */
    static Logger logger = LoggerFactory.getLogger(PASDataSource.class);

    private static boolean useBeginTransaction;
    private static String username;
    private static String password;
    private static String dataSourceName;
    private static DataSource dataSource;
    /**
     * Each thread gets its own Transaction, created on its first getTransaction call.
     */
    private static ThreadLocal<Transaction> transaction = new ThreadLocal<Transaction>() {
        @Override
        protected Transaction initialValue() {
            return new Transaction();
        }
    };

    private PASDataSource() {
    }

    /**
     * Retrieve the jdbc datasource. The datasourcename
     * is read from the properties dao.datasource
     * and dao.usebegintransaction.
     *
     * @return DataSource
     */
    public static DataSource getDataSource() {
        // Properties are read and JNDI is searched only while no datasource is set. Calling
        // setDataSource first skips both.
        if (dataSource == null) {
            // Load datasource properties
            try {
                // Both resources are handed to PropUtil in one comma-separated string.
                Properties props = PropUtil.readProperties(
                        "/pas.properties,/vip/pas.properties", false);

                dataSourceName = props.getProperty("dao.datasource");
                // Only the exact value "true" turns this on. A missing or differently spelled
                // value leaves it false.
                useBeginTransaction =
                        "true".equals(props.getProperty("dao.usebegintransaction"));
                username = props.getProperty("dao.username");
                password = props.getProperty("dao.password");
            }
            catch (IOException e) {
                throw new SystemException(
                        "IOException reading pas.properties: " + e.getMessage());
            }

            logger.info("Properties pas.properties read:");
            logger.info("dao.datasource = " + dataSourceName);
            logger.info("dao.usebegintransaction = " + useBeginTransaction);
            // The password is not logged.
            logger.info("dao.username = " + username);
            if (dataSourceName == null)
                throw new IllegalStateException(
                        "Resource not set, cannot lookup datasource");

            InitialContext ic;
            try {
                ic = new InitialContext();
            }
            catch (NamingException e) {
                throw new SystemException("Error creating InitialContext: " + e);
            }
            // Now try to find the datasource in jndi
            boolean found = false;
            // dao.datasource may list several JNDI names separated by commas. They are tried in
            // order and the first that resolves is kept. With "jdbc/a,jdbc/b", jdbc/b is used only
            // when looking up jdbc/a throws NamingException.
            StringTokenizer tok = new StringTokenizer(dataSourceName, ",");
            while (tok.hasMoreTokens()) {
                String datasource = tok.nextToken();
                try {
                    logger.info("trying datasource: " + datasource);
                    dataSource = (DataSource)ic.lookup(datasource);
                    found = true;
                    break;
                }
                catch (NamingException e) {
                    continue;
                }
            }

            if (!found)
                throw new SystemException(
                        "Could not lookup one of:" + dataSourceName);
        }
        return dataSource;
    }

    /**
     * Set the user for the current transaction.
     * 
     * @param username the username of the session
     */
    public static void setUser(String username) {
        getTransaction().setUser(username);
    }

    /**
     * Retrieve the transaction of the current thread.
     *
     * @return Transaction
     */
    public static Transaction getTransaction() {
        return transaction.get();
    }

    /**
     * Returns the current transaction. If there is NO open transaction,
     * an exception will be thrown.
     *
     * @return Transaction
     */
    public static Transaction getExistingTransaction() {
        // Fails through the Transaction's own checks unless a transaction is open and valid for
        // this thread.
        Transaction trans = getTransaction();
        trans.testOpen();
        trans.testValid();
        return trans;
    }

    /**
     * Retrieve a jdbc connection in auto-commit mode.
     *
     * @return Connection
     * @throws SQLException
     */
    public static Connection getConnection() throws SQLException {
        DataSource ds = getDataSource();
        Connection conn;
        // The dao.username and dao.password credentials are used only when a username is
        // configured. Otherwise the datasource's own are used.
        if (username != null)
            conn = ds.getConnection(username, password);
        else
            conn = ds.getConnection();
        // Auto-commit is always switched on, so callers never depend on the mode a pooled
        // connection was left in.
        conn.setAutoCommit(true);
        return conn;
    }

    /**
     * Retrieve a jdbc connection for a transactional database
     * operation.
     *
     * @return Connection
     * @throws SQLException
     */
    public static Connection getTransactionConnection() throws SQLException {
        Connection conn = getConnection();
        try {
            // With dao.usebegintransaction, the transaction is opened by an explicit statement and
            // auto-commit stays on. Otherwise, turning auto-commit off starts it.
            if (!useBeginTransaction)
                conn.setAutoCommit(false);
            else {
                Statement statement = conn.createStatement();
                try {
                    statement.execute("BEGIN TRANSACTION");
                }
                finally {
                    statement.close();
                }
            }
            return conn;
        }
        catch (SQLException e) {
            // The connection goes back to the pool.
            try {
                conn.close();
            }
            catch (SQLException e2) {
                // the first error is the one reported
            }
            // Only the message of the SQLException is kept in the unchecked SystemException.
            throw new SystemException("Exception while starting a transaction: "
                    + e.getMessage());
        }
    }

    /**
     * close this connection on the datasource
     *
     * @param conn Connection
     * @throws SQLException
     */
    public static void closeConnection(Connection conn) throws SQLException {
        conn.close();
    }

    /**
     * The configured datasource name(s), as read from dao.datasource.
     */
    public static String getDataSourceName() {
        return dataSourceName;
    }

    /**
     * Set the datasource, for example to use a mock datasource.
     */
    public static void setDataSource(DataSource dataSource) {
        // If this is called before getDataSource, the properties are never read and username stays
        // null. getConnection then calls ds.getConnection() without credentials.
        PASDataSource.dataSource = dataSource;
    }
}
