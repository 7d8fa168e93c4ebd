/*
 * Logs the JVM's processor count and memory figures before and after each request whose servlet
 * path starts with "/starter", wrapped around the inherited invoke. Every other request skips this
 * class and the inherited dump and goes straight to the next valve. The static helper builds one
 * log line from Runtime figures and converts bytes to kilobytes.
 */
package com.rennerix.idt.commons.tomcat5;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.RequestDumperValve;
import org.apache.commons.logging.Log;

/**
 * Subclass of RequestDumperValve that logs the memory usage and processor count
 * at the start and end of a request.
 */
public class CustomRequestDumperValve extends RequestDumperValve
{
    /**
     * @see org.apache.catalina.valves.ValveBase#invoke(org.apache.catalina.connector.Request, org.apache.catalina.connector.Response)
     */
    @Override
    public void invoke(Request request, Response response) throws IOException, ServletException
    {
        String path = request.getServletPath();
        if (path != null && path.startsWith("/starter"))
        {
            Log log = container.getLogger(); 
            logMemoryAndProcessorCount(log, "Before request");
            log.info("---------------------------------------------------------------");
            super.invoke(request, response);
            logMemoryAndProcessorCount(log, "After request");
            log.info("---------------------------------------------------------------");
          }
          else
          {
            // Calling the next valve directly means these requests get neither the memory lines
            // nor the inherited request dump.
            getNext().invoke(request, response);
          }
    }

    public static void logMemoryAndProcessorCount(Log log, String context)
    {
        Runtime runtime=Runtime.getRuntime();
        long total = runtime.totalMemory();
        long free = runtime.freeMemory();
        long max = runtime.maxMemory();
        if (context == null)
        {
            context = "";
          }
          else
          {
            // A label such as "Before request" becomes "(Before request) "; a null label gives no
            // prefix.
            context = "(" + context + ") ";
          }
          // Used memory is allocated heap (total) minus its unused part (free).
          String s = context + "availableProcessors: " + runtime.availableProcessors() +
                ", usedMemory: " + toKB(total - free) +
              ", freeMemory: " + toKB(free) +
              ", maxMemory: " + toKB(max) +
              ", totalMemory: " + toKB(total);
        log.info(s);
    }

    public static String toKB(long bytes)
    {
        // Rounds up to whole kilobytes: 0 gives "0kB", 1024 gives "1kB", 1025 gives "2kB".
        return Long.toString((bytes + 1023) / 1024) + "kB";
    }
}
