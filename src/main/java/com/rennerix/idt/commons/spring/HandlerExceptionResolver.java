/*
 * Turns any exception raised while handling a request into the "error" view. It first strips
 * ServletException and SystemException wrappers down to their checked cause. Authentication
 * failures then get a fixed message, and every other exception gets a generic message with the
 * unwrapped exception in the model. Either way the response is reset first while it is still
 * uncommitted.
 */
package com.rennerix.idt.commons.spring;

import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.business.AuthenticationFailedException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.ModelAndView;

/**
 * A resolver that intercepts Spring exceptions. It resets the response and displays an error
 * message. Could be augmented with logging and special treatment for certain types of exception.
 */
public class HandlerExceptionResolver implements org.springframework.web.servlet.HandlerExceptionResolver
{

    /** logger */
    private static final Logger LOGGER = LoggerFactory.getLogger( HandlerExceptionResolver.class );

    /**
     * Returns the cause only when it is a checked exception. A RuntimeException cause, or no cause
     * at all, yields null, which stops the unwrapping loop.
     */
    protected Exception getCause( Exception e )
    {
        Throwable t = e.getCause();
        if ( t != null && t instanceof Exception && !( t instanceof RuntimeException ) )
        {
            return ( Exception )t;
        }
        return null;
    }

    protected Exception unwrapException( Exception exception )
    {
        LOGGER.debug( "Unwrapping exception..." );
        // Loops because wrappers can nest. For example, a ServletException around a
        // SystemException around an IOException ends at the IOException. A wrapper whose cause is
        // a RuntimeException is returned unchanged.
        while ( exception instanceof ServletException || exception instanceof SystemException )
        {
            Exception cause = getCause( exception );
            if ( cause == null )
            {
                break;
            }
            LOGGER.debug( "Unwrapped exception [" + exception + "]" );
            exception = cause;
        }
        LOGGER.debug( "Result [" + exception + "]" );
        return exception;
    }

    /* (non-Javadoc)
     * @see org.springframework.web.servlet.HandlerExceptionResolver#resolveException(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.Exception) */

    public ModelAndView resolveException( HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex )
    {
        ex = unwrapException( ex );

        if ( ex instanceof AuthenticationFailedException )
        {
            // reset() throws IllegalStateException once the response is committed, so the check is
            // required; a committed response keeps whatever was already written.
            if ( !response.isCommitted() )
            {
                response.reset();
            }
            return new ModelAndView( "error", "message", "You are not authorized for this action" );
        }
        else
        {
            if ( !response.isCommitted() )
            {
                response.reset();
            }
            Map<String, Object> model = new HashMap<String, Object>();
            model.put( "message", "An unexpected error has occured:" );
            // The model gets the unwrapped exception, not the wrapper that was passed in.
            model.put( "exception", ex );
            return new ModelAndView( "error", model );
        }

    }
}
