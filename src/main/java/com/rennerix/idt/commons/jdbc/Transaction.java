/*
 * Wraps one pooled JDBC connection in a nestable transaction: each open pushes a level and each
 * close pops one, and only the outermost open gets the connection and the outermost close ends it.
 * A read-write level closed without setCommit since its open marks the whole transaction aborted,
 * and the last close then rolls back instead of committing. Every open and close clears the commit
 * flag, so setCommit must come just before its level's close.
 */
package com.rennerix.idt.commons.jdbc;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.logging.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Stack;

public class Transaction {

	public static final int			READWRITE	= 0, READONLY = 1;
	static Logger					logger		= new Logger(Transaction.class);
	private Connection				connection;
	private int						iOpen		= 0;						// open-count
	/**
	 * Mode of each open level, innermost on top.
	 */
	private Stack<Boolean> 			readOnly;
	/**
	 * Once set, it stays set until the next outermost open.
	 */
	private boolean					aborted		= false;
	private boolean					committed	= false;					// setCommit( ) has been called
	private String					userName	= null;

	public Transaction() {
		readOnly = new Stack<Boolean>();
		logger.debug("Created.");
	}

	@Override
	protected void finalize() {
		logger.debug("Finalized.");
	}

	public boolean isOpen() {
		return iOpen > 0;
	}

	public void testOpen() {
		if (!isOpen()) {
			throw new IllegalStateException("Transaction not open");
		}
	}

	public boolean isValid() {
		return !aborted;
	}

	public void testValid() {
		if (!isValid()) {
			throw new IllegalStateException("Transaction is aborted");
		}
	}

	public Connection getConnection() {
		testOpen();
		testValid();
		return connection;
	}

	/**
	 * Used at the next outermost open, which passes it to SESSION_VARS.SET_USER.
	 */
	public void setUser(String user) {
		userName = user.toUpperCase(Locale.ENGLISH);
	}

	public Connection open(int mode) {
		boolean readonly = (mode == READONLY);
		logger.debug("open( " + (readonly ? "READONLY" : "READWRITE") + " )");

		if (iOpen == 0) {
			aborted = false;

			try {
				connection = PASDataSource.getTransactionConnection();
				if (userName != null) {
					CallableStatement stat = connection.prepareCall("BEGIN SESSION_VARS.SET_USER( ? ); END;");
					try {
						stat.setString(1, userName);
						stat.execute();
					} finally {
						stat.close();
					}
					logger.debug("got connection from pool, user = " + userName);
				} else {
					logger.debug("got connection from pool");
				}
			} catch (SQLException e) {
				// A connection already got goes back to the pool; the transaction stays closed.
				try {
					if (connection != null) {
						connection.close();
					}
				} catch (SQLException e2) {
					// the first error is the one reported
				}
				connection = null;
				throw new SystemException(e);
			}
		}
		// A nested open on an aborted transaction throws here, before the level is counted.
		testValid();

		iOpen++;

		readOnly.push(Boolean.valueOf(readonly));
		committed = false;

		return connection;
	}

	public Connection open() {
		return open(READWRITE);
	}

	public void close() {
		logger.debug("close( )");
		testOpen();

		iOpen--;
		// open(), open(READONLY), close(), setCommit(), close() commits; without the setCommit it
		// rolls back.
		if ((readOnly.pop()).booleanValue() == false && !committed) {
			aborted = true;
		}

		if (iOpen == 0) {
			try {
				try {
					if (aborted) {
						connection.rollback();
						logger.debug("rolled back.");
					} else {
						connection.commit();
						logger.debug("committed.");
					}
				} finally {
					// The connection goes back to the pool even when commit or rollback throws.
					connection.close();
				}
				logger.debug("released connection to pool.");
			} catch (SQLException e) {
				throw new SystemException(e);
			}
			connection = null;
		}

		committed = false;
	}

	public void setCommit() {
		logger.debug("setCommit( )");

		// With no open level the stack is empty and peek throws EmptyStackException.
		if (readOnly.peek().booleanValue() == true) {
			throw new IllegalStateException("setCommit( ) not possible on readonly transaction.");
		}
		committed = true;
	}
}
