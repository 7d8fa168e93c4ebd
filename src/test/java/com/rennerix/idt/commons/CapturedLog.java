package com.rennerix.idt.commons;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * What the tests' SLF4J binding (slf4j-simple, writing to System.err) logs while an action runs.
 */
public class CapturedLog {

    public interface Action {
        void run() throws Exception;
    }

    public static String capture(Action action) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return log.toString("UTF-8");
    }
}
