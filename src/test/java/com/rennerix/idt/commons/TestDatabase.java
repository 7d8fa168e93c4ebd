package com.rennerix.idt.commons;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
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
}
