package com.rennerix.idt.commons.jdbc;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Datasource implementation backed by the Apache Database Connection Pool / DBCP.
 *
 * This is an Oracle specific JDBC datasource that sets the
 * oracle.jdbc.V8Compatible connection property.
 * It can be used when configuring the datasource like in the example below:
 *
 * <pre>
 *   &lt;bean id="jdbc.datasource"
 *   class="com.rennerix.idt.commons.jdbc.OracleDBCPDataSource"
 *   lazy-init="true"
 *   destroy-method="close"&gt;
 *   &lt;property name="driverClassName" value="oracle.jdbc.OracleDriver" /&gt;
 *   &lt;property name="url" value="..." /&gt;
 *   &lt;property name="username" value="..." /&gt;
 *   &lt;property name="password" value="..." /&gt;
 *   &lt;property name="maxActive" value="10" /&gt;
 *   &lt;property name="maxIdle" value="1" /&gt;
 *   &lt;property name="maxWait" value="5000" /&gt;
 *   &lt;property name="validationQuery" value="select 1 from dual" /&gt;
 *   &lt;property name="testOnBorrow" value="true" /&gt;
 *   &lt;/bean&gt;
 * </pre>
 */
public class OracleDBCPDataSource extends BasicDataSource {

    /**
     * Set once per pool instance, so every connection this pool opens gets
     * oracle.jdbc.V8Compatible=true. Everything else (url, credentials, pool sizes) comes from the
     * bean properties.
     */
    public OracleDBCPDataSource() {
        this.addConnectionProperty("oracle.jdbc.V8Compatible", "true");
    }
}
