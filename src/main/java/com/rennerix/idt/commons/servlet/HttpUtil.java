package com.rennerix.idt.commons.servlet;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;

/**
 * Servlet request helpers.
 */
public class HttpUtil {

    /**
     * Logs the method, URI and parameters of the request at debug level.
     */
    public static void logRequest(Logger logger, HttpServletRequest request) {
        if (!logger.isDebugEnabled()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(request.getMethod()).append(' ').append(request.getRequestURI());
        Enumeration<?> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String[] values = request.getParameterValues(name);
            builder.append("\n    ").append(name).append(" = ");
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(values[i]);
            }
        }
        logger.debug(builder.toString());
    }
}
