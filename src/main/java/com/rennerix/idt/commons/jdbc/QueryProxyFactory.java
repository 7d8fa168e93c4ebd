package com.rennerix.idt.commons.jdbc;

import java.lang.reflect.Proxy;

/**
 * Creates objects which implement 'query objects'
 */
public class QueryProxyFactory {

	/**
	 * Create an object that implements the specified interface.
	 * For each method in the specified interface, the name of the method is used
	 * to look up the query sql.
	 * 
	 * @param iface The interface class
	 * @param xmlRepository The query templates repository
	 * @return an object that implements the specified interface.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T createQueryProxy(Class<T> iface, QueryTemplatesRepository xmlRepository) {
		// Same as QueryObjectFactory, but calls go to a QueryProxyInvocationHandler bound to
		// xmlRepository.
		return (T) Proxy.newProxyInstance(
			iface.getClassLoader(),
			new Class[] {iface},
			new QueryProxyInvocationHandler(xmlRepository));
	}
}
