/*
 * Extends the Spring dispatcher so that each request gets UTF-8 as its character encoding and is
 * logged before the parent dispatches it as usual.
 */
package com.rennerix.idt.commons.spring;

import com.rennerix.idt.commons.servlet.HttpUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.DispatcherServlet;

public class DispatcherServletExample extends DispatcherServlet
{

    private final Logger logger = LoggerFactory.getLogger( DispatcherServletExample.class );

    protected void doService( HttpServletRequest request, HttpServletResponse response ) throws Exception
    {
        // This must run before anything reads request parameters, because the servlet API applies
        // the encoding only to body parsing done after this call.
        request.setCharacterEncoding( "utf-8" );
        HttpUtil.logRequest( logger, request );
        super.doService( request, response );
    }

}
