/*
 * Tests EMailInterface and the email_queue table on MariaDB. Setup runs once: it binds the JNDI
 * datasource, loads the schema and calls EMailInterface.init. Each test then starts with an empty
 * queue. The tests cover queuing and address checks, daily reference numbers, and EMailThread
 * delivering queued rows to an in-process Wiser SMTP server.
 */
package com.rennerix.idt.commons.email;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.TestDatabase;
import com.rennerix.idt.commons.jdbc.JdbcUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.wiser.Wiser;

public class EMailTest {

    /**
     * The order matters here: the datasource and schema exist before EMailInterface.init runs.
     */
    @BeforeClass
    public static void setUp() throws Exception {
        TestDatabase.bindDataSource();
        TestDatabase.loadMailSchema();
        EMailInterface.init();
    }

    @Before
    public void emptyQueue() throws Exception {
        TestDatabase.execute("DELETE FROM email_queue");
    }

    /**
     * JdbcUtil keeps column order, so toString gives "{mailfrom=..., mailto=..., subject=...,
     * body=..., status=...}" per row, in id order.
     */
    public static List<Map<String, Object>> queue() throws Exception {
        Connection connection = TestDatabase.connect();
        try {
            return JdbcUtil.resultSetToList(connection.createStatement().executeQuery(
                    "SELECT mailfrom, mailto, subject, body, status FROM email_queue ORDER BY id"));
        } finally {
            connection.close();
        }
    }

    @Test
    public void sendQueuesTheMail() throws Exception {
        EMailInterface.send("from@example.org", "to@example.net", null, null, "Subject", "Body");
        assertEquals("[{mailfrom=from@example.org, mailto=to@example.net, subject=Subject, body=Body, status=NEW}]",
                queue().toString());
        // This recipient raises no exception but is not queued, so the row count stays 1.
        EMailInterface.send("from@example.org", "to@elsewhere.com", null, null, "Blocked", "Body");
        assertEquals(1, queue().size());
        try {
            EMailInterface.send("from@example.org", "<broken", null, null, "Subject", "Body");
            fail();
        } catch (AddressException e) {
        }
        // A null recipient throws IllegalArgumentException whether or not a sender is given.
        for (String from : new String[] { null, "from@example.org" }) {
            try {
                EMailInterface.send(from, null, null, null, "Subject", "Body");
                fail();
            } catch (IllegalArgumentException e) {
            }
        }
        // acquire returns the NEW row as an array, recipient at index 2, and marks it SENDING. The
        // second call finds no row left to take and returns null.
        Object[] row = EMailQueue.acquire();
        assertEquals("to@example.net", row[2]);
        assertEquals("SENDING", queue().get(0).get("status"));
        assertNull(EMailQueue.acquire());
    }

    @Test
    public void referenceNumbers() throws Exception {
        String today = new SimpleDateFormat("yyMMdd").format(new Date());
        // With refdate set to yesterday, the first number today restarts at 0001 even though
        // counter was 5. The stored counter is the next number to issue, so after setting 1234 the
        // next one is today/1234.
        TestDatabase.execute("UPDATE email_refnum SET refdate = CURRENT_DATE - INTERVAL 1 DAY, counter = 5");
        assertEquals(today + "/0001", EMailInterface.getRefNum());
        assertEquals(today + "/0002", EMailInterface.getRefNum());
        TestDatabase.execute("UPDATE email_refnum SET counter = 1234");
        assertEquals(today + "/1234", EMailInterface.getRefNum());
    }

    @Test
    public void threadSendsTheQueue() throws Exception {
        Wiser smtp = new Wiser(32525) {
            public boolean accept(String from, String recipient) {
                return !recipient.startsWith("refused");
            }
        };
        // Binds to loopback only, on fixed port 32525.
        smtp.getServer().setBindAddress(InetAddress.getLoopbackAddress());
        smtp.start();
        EMailThread thread = new EMailThread("EMailThread");
        try {
            EMailInterface.send("from@example.org", "to@example.org", "cc@example.net", null, "Hello", "\u00c9\u00e9n regel \u2014 met \u00fcmlauts.");
            // Written straight into the queue with put; it is still delivered, making two messages
            // at the server.
            EMailQueue.put("from@example.org", "to@outside.com", null, null, "Limited", new Date(), "Body");
            EMailInterface.send("from@example.org", "refused@example.org", null, null, "Refused", "Body");
            thread.start();
            // Polls every 100 ms for at most 30 s until the refused mail has status ERROR.
            for (int i = 0; i < 300 && !queue().toString().contains("ERROR"); i++) {
                Thread.sleep(100);
            }
            // Delivered rows leave the queue; the refused one stays, marked ERROR.
            assertEquals("[{mailfrom=from@example.org, mailto=refused@example.org, subject=Refused, body=Body, status=ERROR}]",
                    queue().toString());
            assertEquals(2, smtp.getMessages().size());
            MimeMessage message = smtp.getMessages().get(0).getMimeMessage();
            assertEquals("Hello", message.getSubject());
            // The accented characters and the dash must arrive unchanged.
            assertEquals("\u00c9\u00e9n regel \u2014 met \u00fcmlauts.", message.getContent().toString().trim());
            assertEquals("cc@example.net", message.getHeader("Cc", null));
        } finally {
            // interrupt stops the thread, and join waits up to 10 s so the check after finally can
            // see it ended.
            thread.interrupt();
            thread.join(10000);
            smtp.stop();
        }
        assertFalse(thread.isAlive());
    }
}
