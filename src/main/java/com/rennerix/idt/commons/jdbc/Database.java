package com.rennerix.idt.commons.jdbc;

import com.rennerix.idt.commons.util.StringUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

    /**
     * Shared by all calls. Templates are looked up by name; this class uses only "identity" and
     * "sequence".
     */
    private static QueryTemplatesRepository SQL =
            new QueryTemplatesRepository(Database.class);

    /**
     * Retrieve last id generated
     *
     * @param conn java.sql.Connection
     * @return int
     * @throws SQLException
     */
    public static int getIdentity(Connection conn) throws SQLException {
        Statement statement = conn.createStatement();
        try {
            ResultSet result = statement.executeQuery(SQL.get("identity"));
            // Only the first column of the first row is read.
            result.next();
            return result.getInt(1);
        } finally {
            statement.close();
        }
    }

    /**
     * Retrieve last id generated.
     *
     * @param conn java.sql.Connection
     * @param tablename The name of the table that we want to check
     * @return int
     * @throws SQLException
     */
    public static int getSequence(Connection conn, String tablename) throws SQLException {
        String sql = SQL.get("sequence");
        // The "sequence" template must contain %TABLENAME%; it is replaced by the given name as
        // plain text before the statement runs.
        sql = StringUtil.replace(sql, "%TABLENAME%", tablename);
        Statement statement = conn.createStatement();
        try {
            ResultSet result = statement.executeQuery(sql);
            result.next();
            return result.getInt(1);
        } finally {
            statement.close();
        }
    }
}
