/*
 * Starts an embedded Tomcat 5.5 with the valve on its host, fetches two pages over HTTP and checks
 * the java.util.logging messages gathered by a handler on the root logger. Only the /starter
 * request may produce a dump. It then checks how toKB rounds.
 */
package com.rennerix.idt.commons.tomcat5;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.apache.catalina.Context;
import org.apache.catalina.Engine;
import org.apache.catalina.Host;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardHost;
import org.apache.catalina.startup.Embedded;
import org.junit.Test;

/**
 * Runs the valve in Tomcat 5.5 with the example's Tomcat home (src/example/tomcat5) on a free loopback port.
 */
public class CustomRequestDumperValveTest {

    /**
     * Filled by the handler on Tomcat's request threads and read by the test; StringBuffer is
     * synchronized.
     */
    final StringBuffer log = new StringBuffer();

    String get(int port, String path) throws Exception {
        // Cleared before each request, so each check sees only that request's messages.
        log.setLength(0);
        InputStream in = new URL("http://127.0.0.1:" + port + path).openStream();
        try {
            // The "\\A" delimiter makes the Scanner return the whole stream as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void dumpsOnlyStarterRequests() throws Exception {
        File home = new File("src/example/tomcat5").getAbsoluteFile();
        // Port 0 lets the system choose a free port; the socket is closed again so Tomcat can bind
        // it.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }
            public void flush() {
            }
            public void close() {
            }
        };
        java.util.logging.Logger.getLogger("").addHandler(handler);
        Embedded tomcat = new Embedded();
        tomcat.setCatalinaHome(home.getPath());
        Engine engine = tomcat.createEngine();
        engine.setDefaultHost("localhost");
        Host host = tomcat.createHost("localhost", new File(home, "webapps").getPath());
        ((StandardHost) host).addValve(new CustomRequestDumperValve());
        engine.addChild(host);
        Context context = tomcat.createContext("", new File(home, "webapps/ROOT").getPath());
        host.addChild(context);
        tomcat.addEngine(engine);
        Connector connector = tomcat.createConnector("127.0.0.1", port, false);
        tomcat.addConnector(connector);
        tomcat.start();
        try {
            assertTrue(get(port, "/starter/index.html").contains("Starter page"));
            String dump = log.toString();
            // (?s) lets .* span lines; the pattern requires the Before block, the request URI,
            // status 200 and the After block, in that order.
            assertTrue(dump, dump.matches("(?s)\\(Before request\\) availableProcessors: \\d+, usedMemory: \\d+kB, .*"
                    + "REQUEST URI       =/starter/index.html.*status=200.*\\(After request\\) availableProcessors: .*"));
            assertTrue(get(port, "/index.html").contains("Home page"));
            // "request)" matches both the "(Before request)" and "(After request)" markers.
            assertFalse(log.toString(), log.toString().contains("request)"));
            assertFalse(log.toString(), log.toString().contains("REQUEST URI"));
        } finally {
            tomcat.stop();
            java.util.logging.Logger.getLogger("").removeHandler(handler);
        }
        // toKB rounds up: 1025 bytes is just over 1 kB and gives 2kB, while exactly 1024 gives
        // 1kB.
        assertEquals("2kB", CustomRequestDumperValve.toKB(1025));
        assertEquals("1kB", CustomRequestDumperValve.toKB(1024));
    }
}
