/*
 * Holds a native SQL text with #{name} markers plus a map of named values, and turns them into a
 * Hibernate SQL query. Callers set the SQL and the parameters first, then call getQuery. getQuery
 * logs when a shared logger is set, rewrites the markers through getPreparedSQL and binds each
 * collected name through addObject. Plain markers become :name placeholders, widened to one
 * placeholder per element for collections and arrays, while #{'name} markers paste the value's
 * text into the SQL. The parameter map is shared with callers through getParameterMap, so template
 * rendering and binding see the same values.
 */
package com.rennerix.idt.commons.hibernate;

import com.rennerix.idt.commons.NotImplementedException;
import com.rennerix.idt.commons.util.Assert;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.enums.ValuedEnum;
import org.hibernate.Session;
import org.slf4j.Logger;

public class Query implements Serializable {
    /**
     * Static, so one logger set through setLogger applies to every Query instance; a null logger
     * turns off the debug output in getQuery.
     */
    private static Logger logger;

    /**
     * Set a logger object when one wants to get debug information for
     * every query.
     */
    public static void setLogger(Logger logger) {
        Query.logger = logger;
    }

    /**
     * Parameter name markup, a parameter is written as #{name}.
     */
    private static String parameterMarkupStart = "#{";
    private static String parameterMarkupEnd = "}";
    /**
     * Template text; it must be set by the constructor or setSQL before getQuery, since
     * getPreparedSQL asserts it is non-null.
     */
    protected String sql;
    /**
     * Values by marker name; a key present with a null value counts as set and binds as SQL null,
     * whereas a missing key fails getParameter.
     */
    protected HashMap<String, Object> parameters = new HashMap<String, Object>();

    public Query() {
    }

    public Query(String sql) {
        this.sql = sql;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public String getSQL() {
        return sql;
    }

    /**
     * Collects every text between #{ and the next }, so a literal marker keeps its quote: for "x =
     * #{a} and y in (#{'ids})" the result is {"a", "'ids"}, and repeated names collapse into one
     * entry.
     */
    public Set<String> getParameterNames() {
        HashSet<String> pars = new HashSet<String>();
        int end;

        for (int pos = sql.indexOf(parameterMarkupStart); pos >= 0; pos = sql
                .indexOf(parameterMarkupStart, end + parameterMarkupEnd.length())) {
            end = sql.indexOf(parameterMarkupEnd, pos + 3);
            Assert.isTrue(end >= 0, "Couldn't find corresponding '}'");

            String name = sql.substring(pos + parameterMarkupStart.length(),
                    end);

            pars.add(name);
        }

        return pars;
    }

    public void setParameter(String name, Object value) {
        // java.sql.Date, Time and Timestamp all extend java.util.Date, so they are rejected here
        // too; such values must go through setParameterDate/Time/Timestamp, which store the exact
        // type addObject dispatches on.
        Assert.isTrue(!(value instanceof Date),
                "java.util.Date not supported, use setParameterDate/Time/Timestamp instead");
        parameters.put(name, value);
    }

    /**
     * The primitive overloads box the value, so addObject later sees Boolean, Byte, Short,
     * Integer, Long, Float or Double.
     */
    public void setParameter(String name, boolean value) {
        parameters.put(name, value);
    }

    public void setParameter(String name, byte value) {
        parameters.put(name, value);
    }

    public void setParameter(String name, short value) {
        parameters.put(name, value);
    }

    public void setParameter(String name, int value) {
        parameters.put(name, value);
    }

    public void setParameter(String name, long value) {
        parameters.put(name, value);
    }

    public void setParameter(String name, float value) {
        parameters.put(name, value);
    }

    public void setParameter(String name, double value) {
        parameters.put(name, value);
    }

    public void setParameterDate(String name, Date date) {
        if (date != null) {
            // Only the millisecond value is carried over; the java.sql.Date type makes addObject
            // bind it with setDate.
            parameters.put(name, new java.sql.Date(date.getTime()));
        } else {
            // A null is stored under the key so the parameter counts as set and binds as SQL null.
            parameters.put(name, null);
        }
    }

    public void setParameterTime(String name, Date date) {
        if (date != null) {
            // Wrapping the value as Time makes addObject bind it with setTime.
            parameters.put(name, new Time(date.getTime()));
        } else {
            parameters.put(name, null);
        }
    }

    public void setParameterTimestamp(String name, Date date) {
        if (date != null) {
            // Timestamp keeps both date and time and makes addObject bind it with setTimestamp.
            parameters.put(name, new Timestamp(date.getTime()));
        } else {
            parameters.put(name, null);
        }
    }

    protected Object getParameter(String name) {
        // containsKey, not a null check, separates an unset parameter from one deliberately set to
        // null.
        if (!parameters.containsKey(name)) {
            Assert.fail("Parameter [" + name + "] not set");
        }

        return parameters.get(name);
    }

    protected void checkNumber(Object object) {
        // The literal path pastes the value's toString unquoted, so String and Date values are
        // refused here.
        if (object instanceof String || object instanceof Date) {
            throw new UnsupportedOperationException(
                    "String/Date *literal* parameters can not be used, " +
                            "remove the single quote: '");
        }
    }

    /**
     * Rewrites the template into named-parameter SQL and fills the caller's empty set with every
     * name that must be bound. For example, with ids = [7, 8, 9] and n = 5, "a in (#{ids}) and b =
     * #{'n}" becomes "a in (:ids,:ids2,:ids1) and b = 5" and pars = {"ids"}.
     */
    protected String getPreparedSQL(Set<String> pars) {
        Assert.isTrue(sql != null, "setSql() is not called");
        Assert.notNull(pars);
        Assert.isTrue(pars.isEmpty());
        StringBuilder buildSql = new StringBuilder();
        int currentPos = 0;
        int end;

        for (int pos = sql.indexOf(parameterMarkupStart); pos >= 0; pos = sql
                .indexOf(parameterMarkupStart, end + 1)) {
            // Copies the text between the previous marker's closing brace and this marker
            // unchanged.
            buildSql.append(sql.substring(currentPos, pos));
            end = sql.indexOf(parameterMarkupEnd, pos + 3);
            Assert.isTrue(end >= 0, "Couldn't find corresponding '" +
                    parameterMarkupEnd + "'");

            if (sql.indexOf("ORACLE-IN ", pos + 2) == pos + 2) {
                throw new NotImplementedException();
            } else {
                // #{'name} inserts the value itself as a literal
                if (sql.charAt(pos + 2) == '\'') {
                    // The name starts one character after "#{'", so the quote itself is dropped.
                    String name = sql.substring(pos + 3, end);
                    Object object = getParameter(name);

                    if (object instanceof Collection) {
                        int size = ((Collection) object).size();

                        // An empty collection would insert no text at all, so it fails here.
                        Assert.isTrue(size > 0, "Parameter [" + name +
                                "] is empty collection");

                        // Joins the elements with commas, so [1, 2, 3] becomes 1,2,3.
                        boolean first = true;

                        for (Object object2 : (Collection) object) {
                            if (!first) {
                                buildSql.append(',');
                            } else {
                                first = false;
                            }

                            checkNumber(object2);
                            buildSql.append(object2);
                        }
                    } else if (object != null && object.getClass().isArray()) {
                        int size = Array.getLength(object);
                        Assert.isTrue(size > 0, "Parameter [" + name +
                                "] is empty array");

                        boolean first = true;

                        for (int j = 0; j < size; j++) {
                            if (!first) {
                                buildSql.append(',');
                            } else {
                                first = false;
                            }

                            Object object2 = Array.get(object, j);
                            checkNumber(object2);
                            buildSql.append(object2);
                        }
                    } else {
                        // A single value is pasted as its toString text; a null value becomes the
                        // text null.
                        checkNumber(object);
                        buildSql.append(object);
                    }
                } else {
                    String name = sql.substring(
                            (pos + parameterMarkupStart.length()), end);
                    // Only placeholder names go into pars; names from literal markers are not
                    // added and so are not bound.
                    pars.add(name);
                    buildSql.append(':' + name);
                    // Read after ":name" is written, to decide whether extra placeholders follow;
                    // a null or scalar value needs only the one.
                    Object object = getParameter(name);

                    if (object != null) {
                        if (object instanceof Collection) {
                            int size = ((Collection) object).size();

                            Assert.isTrue(size > 0, "Parameter [" + name +
                                    "] is empty collection");

                            // Adds size - 1 further placeholders, one per remaining element, which
                            // addObject binds in the same order.
                            appendExtraParameters(buildSql, name, size - 1);
                        } else if (object.getClass().isArray()) {
                            int size = Array.getLength(object);
                            Assert.isTrue(size > 0, "Parameter [" + name +
                                    "] is empty array");

                            appendExtraParameters(buildSql, name, size - 1);
                        }
                    }
                }
            }

            // Resumes copying just past the closing brace.
            currentPos = end + 1;
        }

        // Appends the tail after the last marker, or the whole text when there are no markers.
        buildSql.append(sql.substring(currentPos));

        return buildSql.toString();
    }

    /**
     * Appends count names in descending order; for name "ids" and count 2 this gives
     * ",:ids2,:ids1".
     */
    protected void appendExtraParameters(StringBuilder s, String name, int count) {
        // we have a collection or array
        // append extra parameters to sql
        // see also addObject
        for (; count > 0; count--) {
            s.append(",:" + name + count);
        }
    }

    /**
     * Rendering happens here, so the SQL and every parameter it references must be set before the
     * call.
     */
    public org.hibernate.Query getQuery(Session session) {
        if (logger != null) {
            logger.debug(sql);
            logger.debug("Parameters:");

            Iterator<Map.Entry<String, Object>> iter = parameters.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                Object value = entry.getValue();
                String v;

                if (value != null) {
                    v = " = (" + entry.getValue().getClass().getName() + ')' +
                            entry.getValue();
                } else {
                    v = " = (null)";
                }

                logger.debug("    " + entry.getKey() + v);
            }
        }

        Set<String> pars = new HashSet<String>();
        // The local sql shadows the field and holds the rewritten text; the field keeps the
        // template, so getQuery can be called again with the same result.
        String sql = getPreparedSQL(pars);
        org.hibernate.Query query = session.createSQLQuery(sql);

        // Each name is bound once even if its marker appears several times, since pars is a set.
        for (String name : pars) {
            Object object = parameters.get(name);

            addObject(query, name, object);
        }

        return query;
    }

    /**
     * Chooses the Hibernate setter by runtime type. Timestamp and Time are tested before Date
     * because both extend it, and a Date check first would bind them with setDate. ValuedEnum
     * binds as its integer value, and classes matching no branch throw NotImplementedException.
     */
    private void addObject(org.hibernate.Query query, String name, Object object) {
        if (object == null) {
            // Null has no type to dispatch on, so it is bound as a null string.
            query.setString(name, null);
        } else if (object instanceof String) {
            query.setString(name, ((String) object));
        } else if (object instanceof Long) {
            query.setLong(name, ((Long) object));
        } else if (object instanceof Integer) {
            query.setInteger(name, ((Integer) object));
        } else if (object instanceof Float) {
            query.setFloat(name, ((Float) object));
        } else if (object instanceof Double) {
            query.setDouble(name, ((Double) object));
        } else if (object instanceof Boolean) {
            query.setBoolean(name, ((Boolean) object));
        } else if (object instanceof Short) {
            query.setShort(name, ((Short) object));
        } else if (object instanceof Byte) {
            query.setByte(name, ((Byte) object));
        } else if (object instanceof Timestamp) {
            query.setTimestamp(name, ((Timestamp) object));
        } else if (object instanceof Time) {
            query.setTime(name, ((Time) object));
        } else if (object instanceof Date) { // also java.sql.Date
            query.setDate(name, ((Date) object));
        } else if (object instanceof ValuedEnum) {
            query.setInteger(name, ((ValuedEnum) object).getValue());
        } else if (object instanceof Collection) {
            int count = 0;
            // With size 3, count 1 gives suffix 2 and count 2 gives suffix 1, so [7, 8, 9] under
            // ids binds ids=7, ids2=8, ids1=9.
            int size = ((Collection) object).size();

            for (Object object2 : (Collection) object) {
                // Elements bind in iteration order to the names in the SQL: name, then the
                // descending names that appendExtraParameters wrote.
                addObject(query, name +
                        (count == 0 ? "" : size - count), object2);
                count++;
            }
        } else if (object.getClass().isArray()) {
            int size = Array.getLength(object);

            for (int j = 0; j < size; j++) {
                // Same naming as for collections: index j > 0 gets suffix size - j, so a length-3
                // array binds name, name2, name1.
                addObject(query, name + (j == 0 ? "" : size - j),
                        Array.get(object, j));
            }
        } else {
            // unknown class
            throw new NotImplementedException();
        }
    }

    @Override
    public String toString() {
        // Lists the raw template and each parameter with its class, the same form the debug log in
        // getQuery uses.
        StringBuilder builder = new StringBuilder(sql);
        builder.append("\nParameters:");

        Iterator<Map.Entry<String, Object>> iter = parameters.entrySet().iterator();

        while (iter.hasNext()) {
            Map.Entry<String, Object> entry = iter.next();
            builder.append("\n\t");
            builder.append(entry.getKey());

            Object value = entry.getValue();

            if (value != null) {
                builder.append(" = (");
                builder.append(entry.getValue().getClass().getName());
                builder.append(')');
                builder.append(entry.getValue());
            } else {
                builder.append(" = (null)");
            }
        }

        return builder.toString();
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect the values getQuery
     * later binds.
     */
    public Map<String, Object> getParameterMap() {
        return parameters;
    }
}
