/*
 * Binds a four-field mail form, requires only a non-blank recipient, and on submission hands the
 * fields to EMailInterface.send. An AddressException from send becomes a global error and the
 * method returns null. A successful send renders the "sent" view with the next reference number
 * from EMailInterface.getRefNum.
 */
package com.rennerix.idt.example;

import com.rennerix.idt.commons.email.EMailInterface;
import com.rennerix.idt.commons.spring.AdvancedFormController;
import com.rennerix.idt.commons.util.StringUtil;

import javax.mail.internet.AddressException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.validation.ValidationUtils;
import org.springframework.validation.Validator;
import org.springframework.web.servlet.ModelAndView;

/**
 * The caller's part of the example: a mail form that queues the mail and shows a reference number.
 */
public class MailFormController extends AdvancedFormController
{
    /**
     * Form bean bound from the request; every field may arrive null or empty.
     */
    public static class MailForm
    {
        private String from;
        private String to;
        private String subject;
        private String body;

        public String getFrom() { return from; }
        public void setFrom( String from ) { this.from = from; }
        public String getTo() { return to; }
        public void setTo( String to ) { this.to = to; }
        public String getSubject() { return subject; }
        public void setSubject( String subject ) { this.subject = subject; }
        public String getBody() { return body; }
        public void setBody( String body ) { this.body = body; }
    }

    public MailFormController()
    {
        setCommandClass( MailForm.class );
        // The bean is exposed to the view under the name "mail".
        setCommandName( "mail" );
        setValidator( new Validator()
        {
            public boolean supports( Class clazz )
            {
                // Exact class match, so a subclass of MailForm is not supported.
                return MailForm.class.equals( clazz );
            }

            public void validate( Object target, Errors errors )
            {
                // Only "to" is checked; null, "" or "   " all give code mail.to.required, while
                // from, subject and body pass unchecked.
                ValidationUtils.rejectIfEmptyOrWhitespace( errors, "to", "mail.to.required" );
            }
        } );
    }

    protected ModelAndView processFormSubmission( HttpServletRequest request, HttpServletResponse response, Object command, BindException errors ) throws Exception
    {
        MailForm mail = ( MailForm )command;
        // An empty From sends from the system's own address (system.emailaddress).
        String from = StringUtil.isEmpty( mail.getFrom() ) ? EMailInterface.getSystemAddress() : mail.getFrom();
        try
        {
            // The third argument is the Cc list (see EMailTest); it and the fourth stay null. A
            // null body is sent as "".
            EMailInterface.send( from, mail.getTo(), null, null, mail.getSubject(), mail.getBody() == null ? "" : mail.getBody() );
        }
        catch ( AddressException e )
        {
            // reject adds a global error, not one tied to the "to" field, since the bad address
            // may be the sender.
            errors.reject( "mail.address.invalid" );
            return null;
        }
        // The reference number is fetched only after send returned without an AddressException.
        return new ModelAndView( "sent", "refNum", EMailInterface.getRefNum() );
    }
}
