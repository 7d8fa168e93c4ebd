/*
 * Stores outgoing mail as database rows and moves each row through its states. put inserts a row,
 * and acquire claims one row and marks it SENDING; the worker then deletes it or marks it ERROR or
 * RETRY. Each public method runs in its own transaction, and updatestatus joins whichever one its
 * caller has open.
 */
package com.rennerix.idt.commons.email;

import com.rennerix.idt.commons.jdbc.PASDataSource;
import com.rennerix.idt.commons.jdbc.QueryTemplatesRepository;
import com.rennerix.idt.commons.jdbc.Transaction;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

/*
 *
 * Queue functionality for email messages stored in the database.
 *
 */

public class EMailQueue {
	/*
	 *
	 * Static members
	 *
	 */

	private static QueryTemplatesRepository sqlRepository = new QueryTemplatesRepository(EMailQueue.class);

	public static void put(String from, String to, String cc, String bcc, String subject, Date created, String body) throws SQLException {
		Transaction tr = PASDataSource.getTransaction();
		Connection con = tr.open();

		try {
			PreparedStatement stat = con.prepareStatement(sqlRepository.get("insert"));
			stat.setString(1, from);
			stat.setString(2, to);
			stat.setString(3, cc);
			stat.setString(4, bcc);
			stat.setString(5, subject);
			stat.setTimestamp(6, new Timestamp(created.getTime()));
			// body must be non-null, since its length sizes the character stream.
			stat.setCharacterStream(7, new StringReader(body), body.length());
			stat.execute();

			tr.setCommit();
		}
		finally {
			tr.close();
		}
	}

	/*
	 * Gets one message from the queue and sets its status to SENDING.
	 */

	public static Object[] acquire() throws SQLException, IOException {
		Transaction tr = PASDataSource.getTransaction();
		Connection con = tr.open();

		try {
			// FOR UPDATE locks the selected row, so the SENDING status is set before another
			// poller can claim it.
			PreparedStatement stat = con.prepareStatement(sqlRepository.get("selectone") + " FOR UPDATE");
			stat.setBigDecimal(1, new BigDecimal("0.02"));
			ResultSet res = stat.executeQuery();

			Object[] obs = null;
			if (res.next()) {
				StringBuffer sb = new StringBuffer();
				char[] buffer = new char[256];
				Reader rb = res.getCharacterStream(8);

				int i;

				// Reads the body in chunks of 256 characters; the loop ends when read returns -1
				// at the end of the stream.
				while ((i = rb.read(buffer)) > 0) {
					sb.append(buffer, 0, i);
				}

				// Column 1 is the row id. EMailThread indexes this array in the order id, from,
				// to, cc, bcc, subject, created, body.
				obs = new Object[]{res.getString(1), res.getString(2), res.getString(3), res.getString(4), res.getString(5), res.getString(6), res.getTimestamp(7), sb.toString()};

				updatestatus(res.getString(1), "SENDING");
			}

			// Commits even when no row matched, in which case null is returned.
			tr.setCommit();
			return obs;
		}
		finally {
			tr.close();
		}
	}

	public static void setError(String rowid) throws SQLException {
		Transaction tr = PASDataSource.getTransaction();
		tr.open();

		try {
			updatestatus(rowid, "ERROR");
			tr.setCommit();
		}
		finally {
			tr.close();
		}
	}

	public static void release(String rowid) throws SQLException {
		Transaction tr = PASDataSource.getTransaction();
		tr.open();

		try {
			updatestatus(rowid, "RETRY");
			tr.setCommit();
		}
		finally {
			tr.close();
		}
	}

	public static void delete(String rowid) throws SQLException {
		Transaction tr = PASDataSource.getTransaction();
		Connection con = tr.open();

		try {
			PreparedStatement stat = con.prepareStatement(sqlRepository.get("delete"));
			stat.setString(1, rowid);
			stat.execute();

			tr.setCommit();
		}
		finally {
			tr.close();
		}
	}

	private static void updatestatus(String rowid, String status) throws SQLException {
		// Runs on the transaction the caller opened, so it must only be called between that
		// transaction's open and close.
		Transaction tr = PASDataSource.getExistingTransaction();

		PreparedStatement stat = tr.getConnection().prepareStatement(sqlRepository.get("updatestatus"));
		stat.setString(1, status);
		stat.setString(2, rowid);
		stat.execute();
	}
}
