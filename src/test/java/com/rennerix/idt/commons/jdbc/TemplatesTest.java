/*
 * Runs SQL templates that QueryTemplatesRepository loads for this class against a small idt_tpl
 * table. The templates test checks the SQL text a template yields for given names or a binding
 * map, and the errors for an unknown name and for a class with no template resource. queryInvoker
 * runs byIds through QueryInvoker, once as a list and once as a ResultSet. queryObjects calls the
 * same templates through the Queries interface, built once by QueryObjectFactory and once by
 * QueryProxyFactory. Both of those tests use the static connection that setUp opens, and tearDown
 * closes it before dropping the table.
 */
package com.rennerix.idt.commons.jdbc;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.TestDatabase;
import com.rennerix.idt.commons.util.AssertionFailedException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TemplatesTest {

    public interface Queries {
        List<Map<String, Object>> byName(Connection connection, @Param("name") String name, @Option("all") Object all);

        ResultSet byIds(Connection connection, @Param("ids") List<Integer> ids, @Param("name") String name);

        String wrongType(Connection connection);
    }

    /**
     * The String.class case below expects the resource to be named from the simple class name plus
     * "-sql.xml".
     */
    static QueryTemplatesRepository repository = new QueryTemplatesRepository(TemplatesTest.class);
    static Connection connection;

    @BeforeClass
    public static void setUp() throws Exception {
        // Rows 1 and 3 share the name 'a', so a name filter returns two rows and an id filter can
        // still tell them apart.
        TestDatabase.execute("DROP TABLE IF EXISTS idt_tpl", "CREATE TABLE idt_tpl (id INT PRIMARY KEY, name VARCHAR(20))",
                "INSERT INTO idt_tpl VALUES (1, 'a'), (2, 'b'), (3, 'a')");
        connection = TestDatabase.connect();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        connection.close();
        TestDatabase.execute("DROP TABLE idt_tpl");
    }

    @Test
    public void templates() {
        // With no names given, the template keeps its id < 3 line. Naming "name" and "all" swaps
        // that line for a bound #{name} condition.
        assertEquals("SELECT id, name FROM idt_tpl WHERE 1 = 1\nAND id < 3\nORDER BY id", repository.get("byName"));
        assertEquals("SELECT id, name FROM idt_tpl WHERE 1 = 1\nAND name = #{name}\nORDER BY id", repository.get("byName", "name", "all"));
        Map<String, Object> binding = new HashMap<String, Object>();
        binding.put("ids", Arrays.asList(1, 3));
        binding.put("name", null);
        // The id list is written out as the literal values (1,3), and the null name leaves out any
        // name condition.
        assertEquals("SELECT id, name FROM idt_tpl WHERE id IN (1,3) ORDER BY id", repository.executeTemplate("byIds", binding));
        assertTrue(repository.isGroovy("byIds"));
        try {
            repository.get("unknown");
            fail();
        } catch (SystemException e) {
            assertEquals("SQL 'unknown' not found.", e.getMessage());
        }
        QueryTemplatesRepository missing = new QueryTemplatesRepository(String.class);
        // Two passes check that a repeated lookup on the same repository fails with the same
        // message.
        for (int i = 0; i < 2; i++) {
            try {
                missing.get("x");
                fail();
            } catch (SystemException e) {
                assertEquals("file [String-sql.xml] not found", e.getMessage());
            }
        }
    }

    @Test
    public void queryInvoker() throws Exception {
        Query query = new Query();
        query.setParameter("ids", Arrays.asList(1, 2, 3));
        query.setParameter("name", "a");
        // Ids 1, 2 and 3 with name 'a' match rows 1 and 3 in id order, so the second row has id 3.
        List<?> rows = new QueryInvoker(repository).retrieveList("byIds", connection, query);
        assertEquals(2, rows.size());
        assertEquals(3, ((Map<?, ?>) rows.get(1)).get("id"));
        ResultSet resultSet = new QueryInvoker(repository).retrieveResultSet("byIds", connection, query);
        assertTrue(resultSet.next());
        assertEquals("a", resultSet.getString("name"));
    }

    @Test
    public void queryObjects() throws Exception {
        Queries queries = QueryObjectFactory.createQueryObject(Queries.class, repository);
        // With both arguments null, the id < 3 branch returns rows 1 and 2.
        assertEquals(2, queries.byName(connection, null, null).size());
        // Name 'a' with the option set returns rows 1 and 3, ordered by id.
        List<Map<String, Object>> rows = queries.byName(connection, "a", "yes");
        assertEquals(2, rows.size());
        assertEquals("{id=3, name=a}", rows.get(1).toString());
        ResultSet resultSet = queries.byIds(connection, Arrays.asList(2, 3), null);
        assertTrue(resultSet.next());
        assertEquals(2, resultSet.getInt(1));
        try {
            // Expected to fail because String is neither a ResultSet nor a List.
            queries.wrongType(connection);
            fail();
        } catch (AssertionFailedException e) {
            assertEquals("Expecting a ResultSet or a List as return type", e.getMessage());
        }
        Queries proxy = QueryProxyFactory.createQueryProxy(Queries.class, repository);
        assertEquals(1, proxy.byName(connection, "b", "yes").size());
        // The set must keep one entry for an object added twice, and toString must return text,
        // for the factory object and the proxy alike.
        for (Queries object : new Queries[] { queries, proxy }) {
            assertEquals(1, new HashSet<Queries>(Arrays.asList(object, object)).size());
            assertNotNull(object.toString());
        }
    }
}
