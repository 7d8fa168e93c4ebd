/*
 * Checks the utility classes by fixed input and output pairs: string and set helpers, the Assert
 * methods and their stack traces, colour arithmetic, locale-bound formatting and parsing, property
 * file lookup with the version, and HTML printing of a JNDI context.
 */
package com.rennerix.idt.commons.util;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.Version;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import org.apache.naming.NamingContext;
import org.junit.Test;

public class UtilTest {

    @Test
    public void stringUtil() {
        // A fixed expected digest, so any change in how hashEncrypt hashes or encodes fails here.
        assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", StringUtil.hashEncrypt("abc"));
        assertEquals("ring", StringUtil.right("testString", 4));
        assertEquals("a+b-c", StringUtil.replace("a-b-c", "-", "+"));
        // A null replacement removes each match.
        assertEquals("ac", StringUtil.replace("abc", "b", null));
        assertNull(StringUtil.emptyToNull("  "));
        // For missing input, parseInt gives 0 but parseInteger gives null.
        assertEquals(0, StringUtil.parseInt(null));
        assertNull(StringUtil.parseInteger(" "));
        assertEquals(Integer.valueOf(12), StringUtil.parseInteger("12"));
        // Null elements are written as "<null>".
        assertEquals("a,<null>,1", StringUtil.join(new Object[] { "a", null, 1 }, ","));
        assertEquals("TITLE", StringUtil.toUpper("title"));
        assertNull(StringUtil.toLower(null));
        assertTrue(SetUtil.containsAny(new HashSet<Object>(java.util.Arrays.asList("a", "b")), new Object[] { "x", "b" }));
        assertFalse(SetUtil.containsAny(new HashSet<Object>(), new Object[] { "x" }));
    }

    @Test
    public void assertFailuresStartAtTheCaller() {
        try {
            Assert.isTrue(false, "not true");
            fail();
        } catch (AssertionFailedException e) {
            assertEquals("not true", e.getMessage());
            // The top frame is the caller, so Assert's own frames are cut from the trace.
            assertEquals("assertFailuresStartAtTheCaller", e.getStackTrace()[0].getMethodName());
        }
        // Each call must throw with its name as message; the fail(name) after the calls catches
        // one that does not throw.
        String[] failing = { "notEmpty", "notBlank", "notNull", "isNull", "isFalse", "fail" };
        for (String name : failing) {
            try {
                if (name.equals("notEmpty")) Assert.notEmpty("", name);
                if (name.equals("notBlank")) Assert.notBlank(" ", name);
                if (name.equals("notNull")) Assert.notNull(null, name);
                if (name.equals("isNull")) Assert.isNull("x", name);
                if (name.equals("isFalse")) Assert.isFalse(true, name);
                if (name.equals("fail")) Assert.fail(name);
                fail(name);
            } catch (AssertionFailedException e) {
                assertEquals(name, e.getMessage());
            }
        }
        // The one-argument form passes for non-blank text.
        Assert.notBlank("x");
    }

    @Test
    public void colors() {
        // Each channel is scaled by 128/256: 0x80 becomes 0x40, and 0xff becomes 127.5, truncated
        // to 0x7f.
        assertEquals(0x404040, ColorUtil.darker(0x808080, 128));
        assertEquals("#7f0000", ColorUtil.darker("#ff0000", 128));
        // Moves halfway from black to white: 255*128/256 truncates to 0x7f per channel.
        assertEquals(0x7f7f7f, ColorUtil.moveTo(0x000000, 0xffffff, 128));
        assertEquals(0x0a0b0c, ColorUtil.fromHex("#0a0b0c"));
        assertEquals("#0000ff", ColorUtil.toHex(0xff));
        // Three steps from 0x000000 to 0x0000ff: the ends, and the blue midpoint 255/2 truncated
        // to 0x7f.
        ColorIterator iterator = new ColorIterator(0x000000, 0x0000ff, 3);
        assertEquals(0x000000, iterator.next());
        assertEquals(0x00007f, iterator.next());
        assertEquals(0x0000ff, iterator.next());
    }

    @Test
    public void localeFormatting() throws Exception {
        LocaleUtil util = new LocaleUtil(Locale.US);
        // An afternoon time, so the 12-hour format must show PM.
        Date date = new GregorianCalendar(2020, Calendar.JANUARY, 31, 13, 5).getTime();
        assertEquals("1/31/20", util.formatDate(date));
        assertEquals("Jan 31, 2020", util.formatDateMedium(date));
        assertEquals("January 31, 2020", util.formatDateLong(date));
        assertEquals("1:05 PM", util.formatTime(date));
        assertEquals("", util.formatDate(null));
        Calendar time = Calendar.getInstance();
        time.setTime(util.parseTime("1:05 PM"));
        assertEquals(13, time.get(Calendar.HOUR_OF_DAY));
        // parseTime fills in only the time, so the date part is left at the 1970 epoch.
        assertEquals(1970, time.get(Calendar.YEAR));
        assertNull(util.parseTime(""));
        assertEquals("1,234.50", util.formatNumber(1234.5));
        // One decimal without grouping: 1234.56 rounds to 1234.6.
        assertEquals("1234.6", util.formatNumber(1234.56, 1, false));
        assertEquals("1,234", util.formatNumber(Integer.valueOf(1234), 0));
        assertEquals("", util.formatNumber((Number) null));
        assertEquals("$1,234.50", util.formatCurrency(1234.5, 2, true));
        // The nl/NL short format puts the day first and a four-digit year.
        assertEquals("31-01-2020", new LocaleUtil("nl", "NL").formatDate(date));
    }

    @Test
    public void propertiesAndVersion() throws Exception {
        // A comma-separated list; the missing first file is skipped and the next is read.
        Properties props = PropUtil.readProperties("/missing.properties,/pas.properties");
        assertEquals("root", props.getProperty("dao.username"));
        assertNotNull(PropUtil.findPropertyFile("/pas.properties"));
        assertNull(PropUtil.findPropertyFile("/missing.properties"));
        try {
            // With the false argument and no file found, the call throws.
            PropUtil.readProperties("/missing.properties,/missing2.properties", false);
            fail();
        } catch (RuntimeException e) {
            assertEquals("no property file found", e.getMessage());
        }
        assertEquals(System.getProperty("project.version"), Version.getVersion());
    }

    @Test
    public void printContext() throws Exception {
        // Tomcat's NamingContext serves as an in-memory JNDI context with one nested subcontext.
        NamingContext context = new NamingContext(new Hashtable<String, Object>(), "test");
        context.bind("top", "value1");
        context.createSubcontext("sub").bind("inner", "value2");
        String html = ContextUtil.printContext(context);
        // Two tables, one for the root context and one for the subcontext; the inner binding must
        // come after the last one opens.
        assertEquals(2, html.split("<TABLE").length - 1);
        assertTrue(html, html.contains("top: java.lang.String:value1"));
        assertTrue(html, html.indexOf("inner: java.lang.String:value2") > html.lastIndexOf("<TABLE"));
    }
}
