package com.rennerix.idt.commons.jdbc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation may be used to denote that this parameter is a parameter
 * for the SQL query. The annotation value is the name of the SQL parameter.
 * Here is an example:
 * <pre>
 * public interface LookupDao {
 *     public List&lt;Map&gt; getCountryListById(Connection connection,
 *                               &#47;** @Param("id") *&#47; String key);
 *     ...
 * }</pre>
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Param {
    /**
     * Must match the name inside #{...} in the SQL. The handlers also enable the option of this
     * name when the argument is not null.
     */
    String value() default "";
}
