package com.rennerix.idt.commons.jdbc;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.util.Assert;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.iterators.ArrayListIterator;
import org.apache.commons.lang.enums.ValuedEnum;
import org.slf4j.Logger;

/**
 * Helper class for making prepared statements and query execution
 * <p>
 * Some useful technical info about statement processing with Oracle:
 * <ul>
 * <li>Statements are processed in the following order: open cursor, parse, bind,
 * execute; a cursor must be opened first before we can parse a statement.
 * <li>Statements are parsed once. Better said, Oracle keeps a cache with
 * parsed statements, based on the exact text of the statement. So when
 * we prepare a statement, the first execution parses the
 * statement, but the next times it will recognize the statement and it will be
 * not parsed again. Note that this caching of parsed statements uses memory.
 * <li>For parse once to happen, the sql text must be exactly the same.
 * <li>The PreparedStatement has to be closed when you use it with
 * parse once, otherwise the open cursors will keep on growing and growing.
 * </ul>
 */
public class Query implements Serializable {
    /**
     * Shared by all instances. Until setLogger is called it is null and getStatement logs nothing.
     */
    private static Logger logger;
    /**
     * The start markup is two characters long, so a parameter name begins at pos + 2.
     */
    private static String parameterMarkupStart = "#{";
    private static String parameterMarkupEnd = "}";

	/**
	 * The SQL string with #{...} parameter markup.
	 */
    protected String sql;

	/**
	 * The parameter values, by name.
	 */
    protected HashMap<String, Object> parameters =
            new HashMap<String, Object>();

    /**
     * Set the logger that is used for debugging
     *
     * @param logger Logger
     */
    public static void setLogger(Logger logger) {
        Query.logger = logger;
    }

    /**
     * Default constructor for Query; the SQL is set later with setSQL.
     */
    public Query() {
    }

    /**
     * Query with an SQL String initialization
     *
     * @param sql String
     */
    public Query(String sql) {
        this.sql = sql;
    }

    /**
     * Set the SQL statement
     *
     * @param sql String
     */
    public void setSQL(String sql) {
        this.sql = sql;
    }

    /**
     * Method to the sql string
     * @return String
     */
    public String getSQL() {
        return sql;
    }

    /**
     * Get the parameter names in the SQL string.
     * Parameters are denoted as follows: <code>#{&lt;parameter&gt;}</code>
     * Example: <code>SELECT col1 FROM table WHERE col1 = #{col1}</code>
     * <p>
     * The returned names do not contain '#{' and '}'.
     *
     * @see #setParameter(String, Object)
     */
    public Set<String> getParameterNames() {
        // Names are collected in a set, so a parameter used twice is listed once. ORACLE-IN and
        // literal markups are returned with their prefix, for example "ORACLE-IN col ids" or
        // "'name".
        HashSet<String> pars = new HashSet<String>();
        int pos2;
        for (int pos = sql.indexOf(parameterMarkupStart); pos >= 0; pos =
                sql.indexOf(parameterMarkupStart, pos2 + 1)) {
            // Searching from pos + 3 means a name has at least one character. For "WHERE a =
            // #{col1}", pos is 10, pos2 is 16 and the name is "col1".
            pos2 = sql.indexOf(parameterMarkupEnd, pos + 3);
            Assert.isTrue(pos2 >= 0, "Couldn't find corresponding '}'");
            String name = sql.substring(pos + 2, pos2);
            pars.add(name);
        }
        return pars;
    }

    /**
     * Set a parameter object with a certain name.
     * You can either use a single object, an array or a {@link Collection}.
     *
     * @param name String
     * @param value Object
     */
    public void setParameter(String name, Object value) {
        // java.sql.Date, Time and Timestamp extend java.util.Date, so they are rejected here too.
        // Use setParameterDate/Time/Timestamp for them.
        Assert.isTrue(!(value instanceof Date),
                "java.util.Date not supported, use setParameterDate/Time/Timestamp instead");
        // Replaces any earlier value of the same name. Null is allowed and is later bound as NULL.
        parameters.put(name, value);
    }

    /**
     * Set a boolean parameter.
     *
     * @param name String
     * @param value boolean
     */
    public void setParameter(String name, boolean value) {
        parameters.put(name, value);
    }

    /**
     * Set a byte parameter.
     * Note that internally it will create a {@link Byte} object.
     *
     * @param name String
     * @param value byte
     */
    public void setParameter(String name, byte value) {
        parameters.put(name, value);
    }

    /**
     * Set a short parameter.
     * Note that internally it will create a {@link Short} object.
     *
     * @param name String
     * @param value short
     */
    public void setParameter(String name, short value) {
        parameters.put(name, value);
    }

    /**
     * Set an int parameter.
     * Note that internally it will create an {@link Integer} object.
     *
     * @param name String
     * @param value int
     */
    public void setParameter(String name, int value) {
        parameters.put(name, value);
    }

    /**
     * Set a long parameter.
     * Note that internally it will create a {@link Long} object.
     *
     * @param name String
     * @param value long
     */
    public void setParameter(String name, long value) {
        parameters.put(name, value);
    }

    /**
     * Set a float parameter.
     * Note that internally it will create a {@link Float} object.
     *
     * @param name String
     * @param value float
     */
    public void setParameter(String name, float value) {
        parameters.put(name, value);
    }

    /**
     * Set a double parameter.
     * Note that internally it will create a {@link Double} object.
     *
     * @param name String
     * @param value double
     */
    public void setParameter(String name, double value) {
        parameters.put(name, value);
    }

    /**
     * Set a database "DATE" parameter.
     * If date is null, the value will be set to null.
     *
     * @param name String
     * @param date Date
     */
    public void setParameterDate(String name, Date date) {
        // Only the millisecond value is kept. The wrapper type decides how the driver binds it.
        if (date != null)
            parameters.put(name, new java.sql.Date(date.getTime()));
        else
            parameters.put(name, null);
    }

    /**
     * Set a database "TIME" parameter.
     * If date is null, the value will be set to null.
     *
     * @param name String
     * @param date Date
     */
    public void setParameterTime(String name, Date date) {
        if (date != null)
            parameters.put(name, new Time(date.getTime()));
        else
            parameters.put(name, null);
    }

    /**
     * Set a database "DATETIME" parameter.
     * If date is null, the value will be set to null.
     *
     * @param name String
     * @param date Date
     */
    public void setParameterTimestamp(String name, Date date) {
        if (date != null)
            parameters.put(name, new Timestamp(date.getTime()));
        else
            parameters.put(name, null);
    }

    /**
     * Method to add extra parameter markers based on the count
     * @param s StringBuilder
     * @param count int
     */
    protected void appendExtraQuestionMarks(StringBuilder s, int count) {
        // A count of zero or less appends nothing. A count of 2 appends ",?,?".
        while (count > 0) {
            s.append(",?");
            count--;
        }
    }

    /**
     * Method to retrieve a parameter from the parameter list
     * The parameter is retrieved on name. This method makes sure a 
     * parameter is found, otherwise it will throw an assertion
     * 
     * @param name the name of the paramter value to be retrieved
     * @return Object 
     */
    protected Object getParameter(String name) {
        // containsKey separates an explicit null from a name that was never set, so a parameter
        // set to null passes.
        if (!parameters.containsKey(name))
            Assert.fail("Parameter [" + name + "] not set");
        return parameters.get(name);
    }

    /**
     * Method to append a literal to the sql builder
     *
     * @param builder StringBuilder
     * @param object Object
     */
    protected void appendLiteral(StringBuilder builder, Object object) {
        // Strings are quoted with embedded quotes doubled, so O'Brien becomes 'O''Brien'. Other
        // values use their text, so 42 becomes 42 and null becomes null.
        if (object instanceof Date)
            throw new UnsupportedOperationException(
                    "String/Date *literal* parameters can not be used, remove the single quote: '");
        if (object instanceof String) {
            builder.append('\'');
            builder.append(((String)object).replace("'", "''"));
            builder.append('\'');
        }
        else
            builder.append(object);
    }

    /**
     * Append "(column IN (...) OR column IN (...))" with at most 1000
     * values per IN list.
     *
     * @param builder StringBuilder
     * @param column String
     * @param iter Iterator
     * @param literal boolean
     */
    protected void processOracleIn2(StringBuilder builder, String column,
            Iterator<?> iter, boolean literal) {
        // Oracle accepts at most 1000 expressions in one IN list, so values are split into OR-ed
        // groups. For 2500 values the result is "(col IN (1000 values) OR col IN (1000) OR col IN
        // (500))".
        builder.append('(');
        boolean first = true;
        int count = 0;
        while (iter.hasNext()) {
            Object object = iter.next();
            if (count == 0) {
                if (!first)
                    builder.append(") OR ");
                else
                    first = false;
                builder.append(column);
                builder.append(" IN (");
            }
            else
                builder.append(',');
            if (literal)
                appendLiteral(builder, object);
            else
                builder.append('?');
            // After every 1000th value the counter resets, so the next value opens a new "column
            // IN (" group.
            if (++count >= 1000)
                count = 0;
        }
        // Closes the last IN list and the outer parenthesis.
        builder.append("))");
    }

    /**
     * Process a #{ORACLE-IN column name} markup.
     * @param sql String
     * @param pos int
     * @param pos2 int
     * @param builder StringBuilder
     * @param pars ArrayList
     */
    protected void processOracleIn(String sql, int pos, int pos2,
            StringBuilder builder, ArrayList<String> pars) {
        // pos + 12 skips "#{ORACLE-IN " (2 + 10 characters). A space must separate the column from
        // the parameter name.
        int pos3 = sql.indexOf(' ', pos + 12);
        Assert.isTrue(pos3 >= 0 && pos3 < pos2,
                "Need 2 parameters when using ORACLE-IN");
        String column = sql.substring(pos + 12, pos3).trim();
        String name = sql.substring(pos3 + 1, pos2).trim();
        // A leading quote inlines the values as literals. Only names that are not literals go into
        // pars, so only those are bound.
        boolean literal = name.charAt(0) == '\'';
        if (literal)
            name = name.substring(1);
        else
            pars.add(name);
        Assert.notEmpty(column);
        Assert.notEmpty(name);
        Object object = getParameter(name);
        // Empty collections and arrays are rejected because they would produce "column IN ())".
        if (object instanceof Collection) {
            Assert.isTrue(((Collection)object).size() > 0,
                    "Parameter [" + name + "] is empty collection");
            processOracleIn2(builder, column, ((Collection)object).iterator(),
                    literal);
        }
        else if (object.getClass().isArray()) {
            Assert.isTrue(Array.getLength(object) > 0,
                    "Parameter [" + name + "] is empty array");
            processOracleIn2(builder, column,
                    new ArrayListIterator(object), literal);
        }
        else
            Assert.fail("ORACLE-IN needs an Array or Collection parameter");
    }

    /**
     * Get the prepared statement SQL. The #{...} parameter markups
     * are replaced by questionmarks or literals.
     *
     * @param pars ArrayList
     * @return String
     */
    protected String getPreparedSQL(ArrayList<String> pars) {
        // pars must be empty. It is filled in the same order as the ? markers are emitted, and
        // getStatement binds in that order.
        Assert.isTrue(this.sql != null, "setSql() is not called");
        Assert.notNull(pars);
        Assert.isTrue(pars.isEmpty());
        StringBuilder buildSql = new StringBuilder();
        int currentPos = 0;
        int pos2;
        for (int pos = sql.indexOf(parameterMarkupStart); pos >= 0; pos =
                sql.indexOf(parameterMarkupStart, pos2 + 1)) {
            buildSql.append(sql.substring(currentPos, pos));
            pos2 = sql.indexOf('}', pos + 3);
            Assert.isTrue(pos2 >= 0, "Couldn't find corresponding '}'");
            // ORACLE-IN must follow "#{" directly and be followed by exactly one space.
            if (sql.indexOf("ORACLE-IN ", pos + 2) == pos + 2)
                processOracleIn(sql, pos, pos2, buildSql, pars);
            else if (sql.charAt(pos + 2) == '\'') {
                String name = sql.substring(pos + 3, pos2);
                Object object = getParameter(name);
                if (object instanceof Collection) {
                    int size = ((Collection)object).size();
                    Assert.isTrue(size > 0,
                            "Parameter [" + name + "] is empty collection");
                    boolean first = true;
                    for (Object object2: (Collection<?>)object) {
                        if (!first)
                            buildSql.append(',');
                        else
                            first = false;
                        appendLiteral(buildSql, object2);
                    }
                }
                else if (object != null && object.getClass().isArray()) {
                    int size = Array.getLength(object);
                    Assert.isTrue(size > 0,
                            "Parameter [" + name + "] is empty array");
                    boolean first = true;
                    for (int j = 0; j < size; j++) {
                        if (!first)
                            buildSql.append(',');
                        else
                            first = false;
                        Object object2 = Array.get(object, j);
                        appendLiteral(buildSql, object2);
                    }
                }
                else
                    appendLiteral(buildSql, object);
            }
            else {
                // A plain markup gets one ? per element. A 3-element array gives ?,?,? while null
                // or a single value gives one ?. The name is added once; getStatement expands it.
                String name = sql.substring(pos + 2, pos2);
                pars.add(name);
                buildSql.append('?');
                Object object = getParameter(name);
                if (object != null) {
                    if (object instanceof Collection) {
                        int size = ((Collection)object).size();
                        Assert.isTrue(size > 0,
                                "Parameter [" + name + "] is empty collection");
                        appendExtraQuestionMarks(buildSql, size - 1);
                    }
                    else if (object.getClass().isArray()) {
                        int size = Array.getLength(object);
                        Assert.isTrue(size > 0,
                                "Parameter [" + name + "] is empty array");
                        appendExtraQuestionMarks(buildSql, size - 1);
                    }
                }
            }
            // Scanning resumes after the closing brace. Text after the last markup is appended
            // below.
            currentPos = pos2 + 1;
        }
        buildSql.append(sql.substring(currentPos));
        return buildSql.toString();
    }

    /**
     * Construct a prepared statement.
     * The caller needs to close the prepared statement when done.
     *
     * @param connection Connection
     * @return PreparedStatement
     */
    public PreparedStatement getStatement(Connection connection) {
        if (logger != null && logger.isDebugEnabled())
            logger.debug(toString());
        // A name used twice in the SQL appears twice here and is bound twice.
        ArrayList<String> pars = new ArrayList<String>();
        String sql = getPreparedSQL(pars);
        PreparedStatement statement = null;
        try {
            statement = connection.prepareStatement(sql);
            int i = 0;
            for (String name : pars) {
                // Every name in pars was already checked by getParameter, so a null here means an
                // explicit null.
                Object object = parameters.get(name);
                if (object == null) {
                    // null values are bound with the generic NULL type
                    statement.setNull(++i, Types.NULL);
                }
                else if (object instanceof Collection)
                    for (Object object2: (Collection<?>)object) {
                        ++i;
                        setObject(statement, i, object2);
                    }
                else if (object.getClass().isArray()) {
                    int size = Array.getLength(object);
                    for (int j = 0; j < size; j++) {
                        ++i;
                        setObject(statement, i, Array.get(object, j));
                    }
                }
                else {
                    ++i;
                    setObject(statement, i, object);
                }
            }
            // The statement is returned open; the caller must close it.
            return statement;
        }
        catch (SQLException e) {
            try {
                if (statement != null)
                    statement.close();
            }
            catch (SQLException e2) {
                // the first error is the one reported
            }
            throw new SystemException(e);
        }
    }

    /**
     * Bind a value; a ValuedEnum is bound by its int value.
     *
     * @param statement PreparedStatement
     * @param index int
     * @param obj Object
     * @throws SQLException
     */
    private void setObject(PreparedStatement statement, int index, Object obj) throws SQLException
    {
        // A ValuedEnum is bound by its int value, not as the enum object.
        if (obj instanceof ValuedEnum) {
            statement.setObject(index, ((ValuedEnum) obj).getValue());
        }
        else
            statement.setObject(index, obj);
    }

    /**
     * Method to retrieve a queryset
     * @param connection Connection
     * @return ResultSet
     */
    public ResultSet executeQuery(Connection connection) {
        PreparedStatement statement = getStatement(connection);
        try {
            // The statement stays open behind the returned ResultSet.
            return statement.executeQuery();
        }
        catch (SQLException e) {
            throw new SystemException(e);
        }
    }

    /**
     * Execute the statement and return the number of affected rows.
     *
     * @param connection Connection
     * @return int
     * @throws SQLException
     */
    public int executeUpdate(Connection connection) throws SQLException {
        // Unlike executeQuery, this lets SQLException through to the caller.
        PreparedStatement statement = getStatement(connection);
        try {
            return statement.executeUpdate();
        }
        finally {
            statement.close();
        }
    }

    /**
     * Execute the statement and return the number of affected rows.
     * SQLException is hidden by wrapping it in a SystemException.
     *
     * @param connection Connection
     * @return int
     */
    public int executeUpdateHideSQLException(Connection connection) {
        try {
            return executeUpdate(connection);
        }
        catch (SQLException e) {
            throw new SystemException(e);
        }
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(this.sql);
        builder.append("\nParameters:");
        Iterator<Map.Entry<String, Object>> iter =
                parameters.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            builder.append("\n\t");
            builder.append(entry.getKey());
            Object value = entry.getValue();
            if (value != null) {
                // Arrays are printed element by element, other values by their toString. An entry
                // looks like "id = (java.lang.Integer)5".
                if (value.getClass().isArray()) {
                    builder.append(" = (");
                    builder.append(entry.getValue().getClass().getName());
                    builder.append(")[");
                    int size = Array.getLength(value);
                    for (int j = 0; j < size; j++) {
                        if (j > 0)
                            builder.append(", ");
                        builder.append(Array.get(value, j));
                    }
                    builder.append("]");
                }
                else {
                    builder.append(" = (");
                    builder.append(entry.getValue().getClass().getName());
                    builder.append(')');
                    builder.append(entry.getValue());
                }
            }
            else
                builder.append(" = (null)");
        }
        return builder.toString();
    }

    /**
     * Returns the parameter map of this query.
     *
     * @return Map
     */
    public Map<String, Object> getParameterMap() {
        // Returns the map itself, so changes by the caller are seen by this query.
        return parameters;
    }

    /**
     * Execute a query and outcome is a single row containing a single int row.
     *
     * @param connection Connection
     * @return int
     */
    public int getUniqueInt(Connection connection) {
        ResultSet resultSet = executeQuery(connection);
        try {
            try {
                // Exactly one row is required; none, or more than one, fails the assertion. Only
                // the first column is read.
                Assert.isTrue(resultSet.next(), "Expecting a single row, got none");
                int result = resultSet.getInt(1);
                Assert.isFalse(resultSet.next(),
                        "Expecting a single row, got more than 1");
                return result;
            }
            finally {
                // closes the result set too
                resultSet.getStatement().close();
            }
        }
        catch (SQLException e) {
            throw new SystemException(e);
        }
    }
}
