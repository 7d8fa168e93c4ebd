/*
 * Starts mail support when the servlet is initialized: it loads the mail settings and, if the
 * settings enable the worker thread, launches an EMailThread. Setup failures are logged rather
 * than rethrown, so the servlet still comes up without mail.
 */
package com.rennerix.idt.commons.email;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EMailInitServlet extends HttpServlet  {
	/*
	 *
	 * Static members
	 *
	 */

	static Logger logger = LoggerFactory.getLogger(EMailInitServlet.class);

	/*
	 *
	 * General sevlet methods
	 *
	 */

	/*
	 * init(ServletConfig config)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		logger.info("init()");
		try {
			EMailInterface.init();
			if (EMailInterface.isThreadEnabled()) {
				EMailThread r = new EMailThread("EMailThread");
				r.start();
			}
			logger.info("EMailThread started.");
		}
		catch (RuntimeException rte) {
			logger.error("Possibly could not read /email.properties", rte);
		}
		catch (IOException iox) {
			logger.error("Exception while initializing email interface", iox);
		}
	}
}
