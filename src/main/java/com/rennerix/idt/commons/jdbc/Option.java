package com.rennerix.idt.commons.jdbc;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation may be used to add options to the query (from an sql
 * template file).
 *
 * Only use this annotation when your method parameter is not used
 * to generate a SQL parameter directly
 *
 * When the annotated method parameter is not null, the named options
 * are enabled. Here is an example:
 * <pre>
 * public interface LookupDao {
 *     public List&lt;Map&gt; getAllPostalInfo(Connection connection,
 *                               &#47;** @Option("provinceAndPostal") *&#47; String provinceCode);
 *     ...
 * }</pre>
 * This will make the <code>&#60;option name="provinceAndPostal"&gt;</code> part of the sql included
 * in the query.
 */
@Documented
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface Option {
    /**
     * Options enabled when the annotated argument is not null. The default empty array enables
     * none. The handlers ignore this for groovy templates.
     */
    String[] value() default {};
}
