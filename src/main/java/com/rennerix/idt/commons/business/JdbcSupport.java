package com.rennerix.idt.commons.business;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.util.Assert;

import java.sql.SQLException;

/**
 * Various JDBC related utilities
 */
public class JdbcSupport {
    /**
     * Translate a {@link SQLException} into a more meaningfull more specific class.
     *
     * @param sqlException an exception
     * @return a semantically similar exception
     */
    public static DatastoreConstraintException translateSQLException(final SQLException sqlException) {
        final String sqlState = sqlException.getSQLState();
        Assert.notNull(sqlState);
        // Only SQLSTATE 23000 (integrity constraint violation) is translated, and it is returned,
        // not thrown.
        if (sqlState.equals("23000")) {
            return new NotUniqueException(); //TODO: map this onto the user friendly mesage
        } else {
            // Every other state escapes unchecked, so no value is returned for it.
            throw new SystemException(sqlException); //can not be resolved by the domain layer;
        }
    }
}
