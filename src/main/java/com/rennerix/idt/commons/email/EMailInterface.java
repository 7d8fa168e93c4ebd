/*
 * Holds the static mail configuration and the entry points for sending mail. init must run first,
 * since it reads the properties and fills the shared fields that send, sendDirect and the polling
 * thread read. send validates the addresses and stores the message in the database queue through
 * EMailQueue, while sendDirect builds and transmits a message at once. getRefNum hands out
 * day-based reference numbers from a database counter.
 */
package com.rennerix.idt.commons.email;

import com.rennerix.idt.commons.jdbc.PASDataSource;
import com.rennerix.idt.commons.jdbc.QueryTemplatesRepository;
import com.rennerix.idt.commons.jdbc.Transaction;
import com.rennerix.idt.commons.util.PropUtil;
import com.rennerix.idt.commons.util.StringUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 *
 * Interface to sending and queueing of emails.
 *
 * ##Requirements: /email.properties or /vip/email.properties file on classpath.
 *
 * Put email in queue for the thread.
 *
 *
 */

public class EMailInterface {
	/*
	 *
	 * Static members
	 *
	 */

	static Logger logger = LoggerFactory.getLogger(EMailInterface.class);

	private static QueryTemplatesRepository sqlReader = new QueryTemplatesRepository(EMailInterface.class);
	private static Session session;
	private static String systemAddress;
	/**
	 * Allowed address suffixes from test.limitby; it stays null when that key is absent, which
	 * turns the check off.
	 */
	private static String[] limitBy;
	private static boolean threadEnabled = false;
	private static int threadDelay = 60;

	/**
	 * Set only after every step of init succeeds, so a failed init is attempted again on the next
	 * call.
	 */
	static boolean initDone = false;

	public static void init() throws IOException {
		if (initDone) {
			return;
		}

		Properties prop = PropUtil.readProperties("/email.properties,/vip/email.properties");

		String limitby = prop.getProperty("test.limitby");

		systemAddress = prop.getProperty("system.emailaddress");

		threadEnabled = "true".equals(prop.getProperty("thread.enabled"));

		// Holds seconds until clamped to at least 5 and converted to milliseconds: thread.delay=2
		// gives 5000, and a missing key gives 60000. A non-numeric value makes parseInt throw
		// NumberFormatException.
		threadDelay = Integer.parseInt(prop.getProperty("thread.delay", "60"));
		if (threadDelay < 5) {
			threadDelay = 5;
		}
		threadDelay *= 1000;

		if (limitby != null) {
			StringTokenizer tok = new StringTokenizer(limitby, ",");
			limitBy = new String[tok.countTokens()];
			int i = 0;

			while (tok.hasMoreTokens()) {
				limitBy[i] = tok.nextToken();
				logger.info("limitby(" + (i + 1) + ")=" + limitBy[i]);
				i++;
			}
		}

		// getDefaultInstance returns the JVM-wide default JavaMail session, so these properties
		// only take effect if no default session exists yet.
		session = Session.getDefaultInstance(prop, null);

		initDone = true;
	}

	public static String getRefNum() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
		Transaction tr = PASDataSource.getTransaction();
		Connection conn = tr.open();
		try {

			// Select-part
			PreparedStatement stat = conn.prepareStatement(sqlReader.get("select")+" FOR UPDATE");
			// The query carries FOR UPDATE, which locks the counter row until the transaction
			// ends, so two concurrent callers cannot take the same number.
			ResultSet res = stat.executeQuery();
			res.next();
			java.sql.Date nowsqldate = res.getDate(1);
			int currid = res.getInt(2);
			stat.close();
			java.util.Date nowutildate = new java.util.Date();

			String refNum = format.format(nowsqldate);
			String today = format.format(nowutildate);

			// A stored day other than today restarts the counter: if the row holds an earlier
			// date, the number becomes today's yyMMdd with id 1.
			if (!refNum.equals(today)) {
				nowsqldate = new Date(nowutildate.getTime());
				refNum = today;
				currid = 1;
			}

			String counter = Integer.toString(currid);
			// For id 7 the text "0007" goes to StringUtil.right with width 4, giving yyMMdd/0007;
			// ids of 1000 and up are used as they are.
			if (currid < 1000) {
				counter = StringUtil.right("000" + counter, 4);
			}

			refNum = refNum + "/" + counter;

			// Update-part
			stat = conn.prepareStatement(sqlReader.get("update"));
			stat.setDate(1, nowsqldate);
			stat.setInt(2, currid + 1);
			stat.executeUpdate();
			stat.close();
			// The transaction is marked for commit only after both statements succeed; close in
			// the finally runs on every path.
			tr.setCommit();

			return refNum;
		}
		finally {
			tr.close();
		}
	}

	private static void checkLimit(String addr) throws AddressException {
		if (addr == null) {
			return;
		}
		if (limitBy.length == 0) {
			return;
		}

		StringTokenizer tok = new StringTokenizer(addr, ",");
		if (tok.hasMoreTokens()) {
			addr = tok.nextToken();

			for (int i = 0; i < limitBy.length; i++) {
				if (addr.endsWith(limitBy[i])) {
					return;
				}
			}

			throw new AddressException("'" + addr + "' not allowed. (see email.properties)");
		}
	}

	/**
	 * Checks syntax only, through InternetAddress.parse, and logs the bad input before rethrowing.
	 */
	public static void checkAddress(String addr) throws AddressException {
		try {
			InternetAddress.parse(addr);
		}
		catch (AddressException ae) {
			logger.error("AddressException checking <" + addr + ">");
			throw (ae);
		}
	}

	public static void send(String from, String to, String copy, String blindcopy, String subject, String body) throws SQLException, AddressException {
		if (from == null) {
			throw new IllegalArgumentException("from == null");
		}
		if (to == null && copy == null && blindcopy == null) {
			throw new IllegalArgumentException("to,cc,bcc == null");
		}

		// Syntax errors reach the caller, because these checks sit outside the try below.
		checkAddress(from);

		if (to != null) {
			checkAddress(to);
		}
		if (copy != null) {
			checkAddress(copy);
		}
		if (blindcopy != null) {
			checkAddress(blindcopy);
		}

		try {
			// A limit violation is caught below: the message is not queued and is only logged, and
			// send returns normally.
			if (limitBy != null && limitBy.length > 0) {
				checkLimit(from);
				checkLimit(to);
				checkLimit(copy);
				checkLimit(blindcopy);
			}

			// The current time is stored as the creation time; EMailThread later reads the row and
			// calls sendDirect.
			EMailQueue.put(from, to, copy, blindcopy, subject, new java.util.Date(), body);
			logger.debug("Email message from <" + from + ">" + (to != null ? " to <" + to + ">" : "") + (copy != null ? " cc <" + copy + ">" : "") + (blindcopy != null ? " bcc <" + blindcopy + ">" : "") + " put in queue.");
		}
		catch (AddressException ae) {
			logger.info("Blocked email message from <" + from + ">" + (to != null ? " to <" + to + ">" : "") + (copy != null ? " cc <" + copy + ">" : "") + (blindcopy != null ? " bcc <" + blindcopy + ">" : "") + ". (see email.properties)");
		}
	}

	public static void sendDirect(String from, String to, String cc, String bcc, String subject, java.util.Date senddate, String body) throws Exception {
		if (from == null || (to == null && cc == null && bcc == null)) {
			throw new IllegalArgumentException();
		}

		// Unlike in send, a limit violation here propagates to the caller as an AddressException.
		if (limitBy != null && limitBy.length > 0) {
			checkLimit(from);
			checkLimit(to);
			checkLimit(cc);
			checkLimit(bcc);
		}

		Message msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(from));

		if (to != null) {
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		}
		if (cc != null) {
			msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
		}
		if (bcc != null) {
			msg.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
		}

		msg.setSubject(subject);
		msg.setHeader("X-Mailer", "sendhtml");
		msg.setSentDate(senddate);
		msg.setDataHandler(new DataHandler(body, "text/plain; charset=UTF-8"));

		Transport.send(msg);
	}

	public static String getSystemAddress() {
		return systemAddress;
	}

	public static boolean isThreadEnabled() {
		return threadEnabled;
	}

	public static int getThreadDelay() {
		return threadDelay;
	}
}
