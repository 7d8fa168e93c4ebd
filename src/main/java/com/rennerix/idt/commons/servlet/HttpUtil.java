/*
 * Builds one debug message from the request: method and URI on the first line, then each parameter
 * on its own indented line, with its values joined by ", ".
 */
package com.rennerix.idt.commons.servlet;

import com.rennerix.idt.commons.util.StringUtil;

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
        // Returns before reading the request when debug is off, so the parameter loop costs
        // nothing then.
        if (!logger.isDebugEnabled()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(request.getMethod()).append(' ').append(request.getRequestURI());
        Enumeration<?> names = request.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            // getParameterValues can hold several values for one name; all are joined on that
            // parameter's line.
            builder.append("\n    ").append(name).append(" = ").append(StringUtil.join(request.getParameterValues(name), ", "));
        }
        logger.debug(builder.toString());
    }
}
