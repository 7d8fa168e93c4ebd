/*
 * Checks how Logger indents debug output. Each start logs "-->" and adds a level, and each end
 * logs "<--" and removes one. Levels are kept per thread, reset logs "reset" and clears them, and
 * setArrows(false) drops the arrows.
 */
package com.rennerix.idt.commons.logging;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.CapturedLog;

import org.junit.Test;

public class LoggerTest {

    static final Logger logger = new Logger(LoggerTest.class);

    static String lines(String log) {
        // In multiline mode this strips the "[...] DEBUG name - " prefix from every line, leaving
        // only the indented message.
        return log.replaceAll("(?m)^\\[[^\\]]*\\] DEBUG \\S+ - ", "");
    }

    @Test
    public void indentsPerLevelAndThread() throws Exception {
        String log = CapturedLog.capture(new CapturedLog.Action() {
            public void run() throws Exception {
                Logger.reset();
                logger.start("a");
                logger.debug("b");
                logger.start("c");
                // This thread's line is expected with no indent, so the levels opened on the test
                // thread do not carry over to it.
                Thread other = new Thread() {
                    public void run() {
                        logger.debug("other thread");
                    }
                };
                other.start();
                other.join();
                logger.debug("d");
                logger.end();
                logger.end("e");
                logger.end();
                logger.debug("f");
                logger.start("g");
                // The "reset" line is logged at the current level before the levels are cleared.
                // After that, with arrows off, start and end print their text plain.
                Logger.reset();
                Logger.setArrows(false);
                logger.start("h");
                logger.end("i");
                Logger.setArrows(true);
            }
        });
        assertEquals("reset\n--> a\n    b\n    --> c\nother thread\n        d\n    <--\n<-- e\n<--\nf\n--> g\n    reset\nh\ni\n", lines(log));
    }
}
