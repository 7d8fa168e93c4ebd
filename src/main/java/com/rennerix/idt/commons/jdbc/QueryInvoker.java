package com.rennerix.idt.commons.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

/**
 * Helper class for querying the database based on defined query templates.
 *
 * The main reason for this class is to reduce the amount of code that needs
 * to be written when using {@link Query} directly in dao implementations.
 */
public class QueryInvoker {
    /**
     * Renders named templates and runs the result through Query.
     */
    protected QueryTemplatesRepository sqlRepository;

    public QueryInvoker(QueryTemplatesRepository sqlRepository) {
        this.sqlRepository = sqlRepository;
    }

    /**
     * Executes the named query template and returns the {@link ResultSet}.
     * @param queryName The name of the query that must be loaded (typically the same as the method)
     * @param connection The database connection.
     * @param query The query object holding the parameters.
     * @return The result set of the executed query.
     */
    public ResultSet retrieveResultSet(String queryName, Connection connection, Query query) {
        // The template is rendered from the parameters already set on query, so set them before
        // this call. The result replaces any SQL already on query, and its #{...} markups are
        // bound by Query.
        query.setSQL(this.sqlRepository.executeTemplate(queryName, query
                .getParameterMap()));
        return query.executeQuery(connection);
    }

    /**
     * Returns a {@link List} with all the rows matching the query.
     * @param queryName The name of the query that must be loaded (typically the same as the method)
     * @param connection The database connection.
     * @param query The query object holding the parameters.
     * @return A {@link List} with all the rows (as returned by {@link JdbcUtil#resultSetToList(ResultSet)}).
     */
    public List retrieveList(String queryName, Connection connection, Query query) {
        // Each row is converted by JdbcUtil.resultSetToList.
        return JdbcUtil.resultSetToList(
            retrieveResultSet(queryName, connection, query));
    }
}
