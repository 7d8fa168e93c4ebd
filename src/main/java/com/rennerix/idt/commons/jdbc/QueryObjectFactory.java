package com.rennerix.idt.commons.jdbc;

import java.lang.reflect.Proxy;

/**
 * Creates objects which implement 'query objects'.
 *
 * A query object is an interface for querying the database. The parameters are
 * added to the resulting sql using #{...} notation.
 * <p>
 * The first argument of each method must be a Connection. Arguments annotated
 * with {@link Param} are set as query parameters; when not null, they also enable
 * the option of the same name. Non-null arguments annotated with {@link Option}
 * enable the listed options.
 * <p>
 * The return type must be either a {@link java.sql.ResultSet} or a {@link java.util.List}.
 */
public class QueryObjectFactory {

    /**
     * Create an object that implements the specified interface.
     *
     * For each method in the specified interface, the name of the method is obtained.
     * This name is used to locate the SQL query that matches this method.
     *
     * @param iface The interface class
     * @param xmlRepository The query templates repository
     * @return an object that implements the specified interface.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createQueryObject(Class<T> iface, QueryTemplatesRepository xmlRepository)
    {
        // The proxy is defined in the interface's class loader and implements only iface. Every
        // call on it goes to one handler bound to xmlRepository.
        return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class[] {iface}, new QueryObjectInvocationHandler(xmlRepository));
    }
}
