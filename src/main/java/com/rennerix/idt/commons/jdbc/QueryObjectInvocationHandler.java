/*
 * Turns a call on a query-object interface into a database query: the called method's name selects
 * a SQL template, and the annotated arguments supply its parameters and options. The repository
 * may report a template as groovy, in which case it is rendered from the parameter map; any other
 * template is fetched with the set of enabled option names. The resulting Query runs on the
 * Connection given as first argument, and the rows come back as a ResultSet or a List.
 */
package com.rennerix.idt.commons.jdbc;

import com.rennerix.idt.commons.util.Assert;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;

/**
 * Builds and executes the query for a method of a query object.
 */
public class QueryObjectInvocationHandler implements InvocationHandler {

	/**
	 * SQL template repository.
	 */
	protected QueryTemplatesRepository sqlRepository;

	public QueryObjectInvocationHandler(QueryTemplatesRepository sql) {
		this.sqlRepository = sql;
	}

    /**
     * Invoke the method a query object.
     * The first argument must be a Connection.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // toString, hashCode and equals of the query object itself run no query.
        if (method.getDeclaringClass() == Object.class)
            return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
        Assert.isTrue(args[0] instanceof Connection, "First argument needs to be a Connection");
        Connection connection = (Connection) args[0];
        String methodName = method.getName();
        boolean groovy = sqlRepository.isGroovy(methodName);
        HashSet<String> options = null;
        if (!groovy)
            options = new HashSet<String>();
        Query query = new Query();
        Annotation[][] argAnnotations = method.getParameterAnnotations();
        // Index 0 holds the Connection, so only later arguments are scanned. A null Param value is
        // still stored as a parameter but enables no option. For example, @Param("id") "7" plus
        // @Option("x") null gives parameter id and options {id}.
        for (int argIndex = 1; argIndex < args.length; argIndex++) {
            Object value = args[argIndex];
            Annotation[] annotations = argAnnotations[argIndex];
            for (Annotation annotation: annotations) {
                if (annotation.annotationType().equals(Param.class)) {
                    String name = ((Param)annotation).value();
                    query.setParameter(name, value);
                    if (!groovy && value != null)
                        options.add(name);
                }
                else if (value != null && !groovy && annotation.annotationType().equals(Option.class)) {
                    String[] names = ((Option)annotation).value();
                    for (String name: names)
                        options.add(name);
                }
            }
        }
        // Options are gathered only for non-groovy templates, so the set passed to getWithOptions
        // here is never null.
        if (groovy)
            query.setSQL(sqlRepository.executeTemplate(methodName, query.getParameterMap()));
        else
            query.setSQL(sqlRepository.getWithOptions(methodName, options));
        ResultSet result = query.executeQuery(connection);
        Class<?> returnType = method.getReturnType();
        if (returnType.equals(ResultSet.class))
            return result;
        // This check runs only after the query has executed, so any other declared return type
        // fails after the query has already run.
        Assert.isTrue(returnType.equals(List.class), "Expecting a ResultSet or a List as return type");
        return JdbcUtil.resultSetToList(result);
    }
}
