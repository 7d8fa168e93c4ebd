/*
 * Implements each method of a proxied query interface by running the SQL template named after that
 * method. Arguments marked Param become Query parameters. A non-null Param or Option argument
 * switches on named template options, unless the repository flags the template as groovy, in which
 * case the parameter map drives the template instead. The first argument supplies the Connection,
 * and the declared return type decides between returning the ResultSet and converting it to a
 * List.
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

public class QueryProxyInvocationHandler implements InvocationHandler {

	/**
	 * Answers both the isGroovy check and the SQL text, each looked up by method name.
	 */
	protected QueryTemplatesRepository sqlRepository;

	public QueryProxyInvocationHandler(QueryTemplatesRepository sql) {
		this.sqlRepository = sql;
	}

    /**
     * Invoke the method a query object.
     * The first argument must be a Connection.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // toString, hashCode and equals of the proxy itself run no query.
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
        for (int argIndex = 1; argIndex < args.length; argIndex++) {
            Object value = args[argIndex];
            Annotation[] annotations = argAnnotations[argIndex];
            for (Annotation annotation: annotations) {
                if (annotation.annotationType().equals(Param.class)) {
                    String name = ((Param)annotation).value();
                    // Arguments arrive boxed, so the Object overload of setParameter runs and
                    // rejects any java.util.Date value, including the java.sql date types, which
                    // extend it.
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
        if (groovy)
            query.setSQL(sqlRepository.executeTemplate(methodName, query.getParameterMap()));
        else
            query.setSQL(sqlRepository.getWithOptions(methodName, options));
        ResultSet result = query.executeQuery(connection);
        Class<?> returnType = method.getReturnType();
        // The ResultSet comes back with its statement still open, so the caller must close that
        // statement.
        if (returnType.equals(ResultSet.class))
            return result;
        Assert.isTrue(returnType.equals(List.class), "Expecting a ResultSet or a List as return type");
        return JdbcUtil.resultSetToList(result);
    }
}
