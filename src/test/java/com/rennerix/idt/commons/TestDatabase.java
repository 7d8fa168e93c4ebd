package com.rennerix.idt.commons;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Scanner;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.mariadb.jdbc.MariaDbDataSource;

/**
 * MariaDB for the tests (URL from the system property jdbc.url, user root, empty password), and the
 * datasource bound in the JNDI provider (Tomcat's naming) as jdbc/test, where pas.properties names it.
 */
public class TestDatabase {

    public static final String URL = System.getProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/test");

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL, "root", "");
    }

    public static void execute(String... statements) throws SQLException {
        Connection connection = connect();
        try {
            Statement statement = connection.createStatement();
            for (String sql : statements) {
                statement.execute(sql);
            }
        } finally {
            connection.close();
        }
    }

    /** Loads the mail queue's schema (email-schema.sql) and empties the queue. */
    public static void loadMailSchema() throws Exception {
        InputStream schema = TestDatabase.class.getResourceAsStream("email/email-schema.sql");
        execute(new Scanner(schema, "UTF-8").useDelimiter("\\A").next().split(";\\s*\n"));
        execute("DELETE FROM email_queue");
    }

    public static synchronized void bindDataSource() throws Exception {
        InitialContext context = new InitialContext();
        try {
            context.lookup("jdbc/test");
        } catch (NamingException e) {
            context.createSubcontext("jdbc");
            context.bind("jdbc/test", new MariaDbDataSource(URL));
        }
    }

    /** The target behind a proxy that keeps each connection and statement it hands out in made, connections proxied too. */
    @SuppressWarnings("unchecked")
    public static <T> T tracked(Class<T> type, final T target, final List<AutoCloseable> made) {
        return (T) Proxy.newProxyInstance(TestDatabase.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (result instanceof Connection) {
                result = tracked(Connection.class, (Connection) result, made);
            }
            if (result instanceof Connection || result instanceof Statement) {
                made.add((AutoCloseable) result);
            }
            return result;
        });
    }

    public static void assertClosed(List<AutoCloseable> made) throws SQLException {
        for (AutoCloseable object : made) {
            assertTrue(object + " left open", object instanceof Connection ? ((Connection) object).isClosed() : ((Statement) object).isClosed());
        }
    }
}
