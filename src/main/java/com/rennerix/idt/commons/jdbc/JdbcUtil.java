package com.rennerix.idt.commons.jdbc;

import com.rennerix.idt.commons.SystemException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JDBC helpers.
 */
public class JdbcUtil {

    /**
     * Reads all rows and closes the result set. Each row is a Map from column label to value, in
     * column order; the rows keep the order of the result set.
     */
    public static List<Map<String, Object>> resultSetToList(ResultSet resultSet) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        try {
            try {
                ResultSetMetaData meta = resultSet.getMetaData();
                int count = meta.getColumnCount();
                while (resultSet.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= count; i++) {
                        row.put(meta.getColumnLabel(i), resultSet.getObject(i));
                    }
                    rows.add(row);
                }
            } finally {
                resultSet.close();
            }
        } catch (SQLException e) {
            throw new SystemException(e);
        }
        return rows;
    }
}
