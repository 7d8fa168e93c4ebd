/*
 * Tests the Hibernate-side Query, which turns #{name} markers into parameters of a native SQL
 * query run through a Session on MariaDB. It covers scalar, temporal, collection and array
 * parameters, the quoted #{'name} form, and rejection of a quoted string. It also covers
 * HibernateQueryInvoker running the template "byIds". setUp creates idt_hib with three rows and
 * one shared session; tearDown closes the session and factory and drops the table.
 */
package com.rennerix.idt.commons.hibernate;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.TestDatabase;
import com.rennerix.idt.commons.jdbc.QueryTemplatesRepository;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HibernateQueryTest {

    static SessionFactory sessionFactory;
    static Session session;

    @BeforeClass
    public static void setUp() throws Exception {
        // Row 1 has a date and a full timestamp, row 2 has no date and a midnight timestamp, and
        // row 3 has neither.
        TestDatabase.execute("DROP TABLE IF EXISTS idt_hib", "CREATE TABLE idt_hib (id INT PRIMARY KEY, name VARCHAR(20), day DATE, seen DATETIME)",
                "INSERT INTO idt_hib VALUES (1, 'a', '2020-01-31', '2021-03-04 05:06:07'), (2, 'b', NULL, '2021-03-04'), (3, 'c', NULL, NULL)");
        sessionFactory = new Configuration().setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver")
                .setProperty("hibernate.connection.url", TestDatabase.URL).setProperty("hibernate.connection.username", "root")
                .setProperty("hibernate.connection.password", "")
                .setProperty("hibernate.dialect", "org.hibernate.dialect.MySQL5InnoDBDialect").buildSessionFactory();
        session = sessionFactory.openSession();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        session.close();
        sessionFactory.close();
        TestDatabase.execute("DROP TABLE idt_hib");
    }

    @Test
    public void nativeQuery() {
        // Worked case: ids 1-3, name <> 'b' drops row 2, and "day IS NULL OR day = 2020-01-31"
        // keeps rows 1 and 3, so COUNT is 2.
        Query query = new Query("SELECT COUNT(*) FROM idt_hib WHERE id IN (#{'ids}) AND name <> #{name} AND id > #{min}"
                + " AND id < #{max} AND #{nothing} IS NULL AND (day IS NULL OR day = #{day}) AND id * #{factor} > 0");
        query.setParameter("ids", Arrays.asList(1, 2, 3));
        query.setParameter("name", "b");
        query.setParameter("min", 0L);
        query.setParameter("max", Integer.valueOf(9));
        query.setParameter("nothing", null);
        // Deprecated Date constructor: year 120 + 1900 = 2020, month 0 = January.
        query.setParameterDate("day", new Date(120, 0, 31));
        query.setParameter("factor", 1.5f);
        assertEquals(2, ((Number) query.getQuery(session).uniqueResult()).intValue());
        // Only row 1's seen equals 2021-03-04 05:06:07; row 2's is midnight, so one id comes back.
        query = new Query("SELECT id FROM idt_hib WHERE seen = #{when} AND TIME(seen) = #{at}");
        query.setParameterTimestamp("when", Timestamp.valueOf("2021-03-04 05:06:07"));
        query.setParameterTime("at", Time.valueOf("05:06:07"));
        assertEquals(1, ((Number) query.getQuery(session).uniqueResult()).intValue());
        // ids 2 and 3 pass IN, but id * 0.5 > 0 + 1 holds only for 3 (1.5 > 1), giving one row
        // where ELT(2, 'x','y','z') is "y".
        query = new Query("SELECT ELT(2, #{names}) FROM idt_hib WHERE id IN (#{ids}) AND #{yes} AND id * #{half} > #{none} + #{one}");
        query.setParameter("names", Arrays.asList("x", "y", "z"));
        query.setParameter("ids", new int[] { 2, 3 });
        query.setParameter("yes", true);
        query.setParameter("half", 0.5);
        query.setParameter("none", (short) 0);
        query.setParameter("one", (byte) 1);
        assertEquals("y", query.getQuery(session).uniqueResult());
        // The quoted form takes numbers (see the first query) but a String fails when getQuery
        // runs, not in setParameter.
        try {
            Query literal = new Query("SELECT #{'name}");
            literal.setParameter("name", "x");
            literal.getQuery(session);
            fail();
        } catch (UnsupportedOperationException e) {
            assertTrue(e.getMessage().startsWith("String/Date *literal*"));
        }
    }

    @Test
    public void groovyTemplate() {
        Query query = new Query();
        query.setParameter("ids", new int[] { 1, 2, 3 });
        query.setParameter("name", "a");
        HibernateQueryInvoker invoker = new HibernateQueryInvoker(new QueryTemplatesRepository(HibernateQueryTest.class));
        // The template comes from the repository keyed by this class; with ids 1-3 and name "a" it
        // yields the names b and c in that order.
        assertEquals(Arrays.asList("b", "c"), invoker.retrieveQuery("byIds", session, query).list());
    }
}
