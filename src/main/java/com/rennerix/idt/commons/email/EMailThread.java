package com.rennerix.idt.commons.email;

import java.util.Date;

import javax.mail.internet.AddressException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The EMailThread class implements the main thread that services the database
 * queue. Every threadDelay it will check for new email messages to be sent.
 * <p/>
 * The class will interrupt (old instances of) the EMailThread except itself
 * already during the start().
 * <p/>
 * An EMailThread will keep running until it is interrupted.
 */

public class EMailThread extends Thread {
    /*
     *
     * Static members
     *
     */

    static Logger logger = LoggerFactory.getLogger(EMailThread.class);

    /*
     *
     * Instance members
     *
     */

    private boolean stop = false;

    /**
     * EMailThread constructor
     *
     * @param name
     *            String name for the Thread
     */
    public EMailThread(String name) {
        super(name);
    }

    /**
     * Polls the queue and sends the messages until interrupted.
     */

    public void run() {
        try {
            // Extract message out of queue and send it.
            Object[] data = null;
            boolean needsleep = false;

            logger.info("Started...");

            logger.debug("Sleep...");
            try {
                // The first poll waits a full delay after start.
                sleep(EMailInterface.getThreadDelay());
            } catch (InterruptedException ie) {
                logger.debug("InterruptedException caught, stopping thread.");
                stop = true;
            }

            // Runs until interrupted or an interrupt is caught during sleep.
            while (!stop && !isInterrupted()) {
                try {
                    // No message yet, so a failing acquire is not blamed on the last one.
                    data = null;
                    data = EMailQueue.acquire();
                    // A sent message is deleted only after sendDirect returns; a message was
                    // found, so the next poll runs without sleeping.
                    if (data != null) {
                        logger.debug("Sending message from <" + data[1]
                                + "> to <" + data[2] + ">");
                        EMailInterface.sendDirect((String) data[1],
                                (String) data[2], (String) data[3],
                                (String) data[4], (String) data[5],
                                (Date) data[6], (String) data[7]);
                        logger.debug("Message sent");
                        EMailQueue.delete((String) data[0]);
                        logger.debug("Message deleted from queue");
                    } else {
                        // Empty queue: wait one delay before polling again.
                        needsleep = true;
                    }
                } catch (Exception e) {
                    needsleep = true;
                    if (data != null) {
                        logger.error("Exception sending email to " + data[2], e);
                        // An address error, including a limit rejection, cannot succeed on retry,
                        // so the row is removed and polling resumes at once.
                        if (e instanceof AddressException) {
                            try {
                                EMailQueue.delete((String) data[0]);
                                needsleep = false;// no need to sleep in case
                                // of a valid message as last communication item
                            } catch (Exception e2) {
                                logger.error(
                                        "Exception trying to delete the message",
                                        e2);
                            }
                        } else {
                            // Other failures leave the row marked ERROR; the loop then sleeps one
                            // delay.
                            try {
                                EMailQueue.setError((String) data[0]);
                            } catch (Exception e2) {
                                logger.error("Exception trying to write the ERROR to the queue",e2);
                            }
                        }
                    } else {
                        logger.error("Exception in the emailthread, continuing",
                                e);
                    }
                }

                if (needsleep) {
                    logger.debug("Sleep...");
                    needsleep = false;
                    try {
                        sleep(EMailInterface.getThreadDelay());
                    } catch (InterruptedException ie) {
                        logger.debug("InterruptedException caught, stopping "
                                + "thread.");
                        stop = true;
                    }
                }
            }
            logger.info("interrupted.");
        } catch (Throwable e) {
            logger.error("crashed.", e);
        }
    }

    /**
     * Interrupt() existing threads with the same name, then start this one.
     */
    public void start() {
        // First interrupt() threads with the same name
        // except myself
        String myname = getName();
        // Only the caller's thread group is scanned.
        ThreadGroup mythreadgroup = Thread.currentThread().getThreadGroup();
        int activeCount = mythreadgroup.activeCount();

        // Sized from activeCount; enumerate fills at most this many and returns how many it
        // actually stored.
        Thread threads[] = new Thread[activeCount];

        // Just in case the number of threads has changed between
        // the activeCount() and the enumerate().
        int enumerated = mythreadgroup.enumerate(threads);

        for (int i = 0; i < enumerated; i++) {
            // This thread is not started yet, so it is not among those enumerated and is not
            // interrupted itself.
            if (threads[i].getName().equals(myname)) {
                // An older poller stops at its next loop check or sleep, so a repeated init leaves
                // one running poller.
                threads[i].interrupt();
                logger.info("Existing EMailThread interrupted().");
            }
        }
        // Now start this thread...
        setDaemon(true);
        super.start();
        logger.info("EMailThread started.");
    }
}
