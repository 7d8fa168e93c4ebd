/*
 * Covers the Spring web helpers. An AdvancedFormController subclass is driven through binding,
 * validation, form-change and suppressed-binding requests. The example mail form is checked for
 * queuing a message, and HandlerExceptionResolver for how it unwraps causes and treats committed
 * responses. A message source reads non-ASCII text, and a dispatcher servlet sets the request
 * encoding and logs parameters. handle builds a new Controller for every request, so no form state
 * passes between requests.
 */
package com.rennerix.idt.commons.spring;

import static org.junit.Assert.*;

import com.rennerix.idt.commons.CapturedLog;
import com.rennerix.idt.commons.SystemException;
import com.rennerix.idt.commons.TestDatabase;
import com.rennerix.idt.commons.business.AuthenticationFailedException;
import com.rennerix.idt.commons.email.EMailInterface;
import com.rennerix.idt.commons.email.EMailTest;
import com.rennerix.idt.example.MailFormController;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.validation.BindException;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;
import org.springframework.web.servlet.ModelAndView;

public class SpringTest {

    /**
     * count is an Integer, so a non-numeric value such as "many" is expected to give one binding
     * error even when the recipient is valid.
     */
    public static class Form {
        private String to;
        private Integer count;

        public String getTo() { return to; }
        public void setTo(String to) { this.to = to; }
        public Integer getCount() { return count; }
        public void setCount(Integer count) { this.count = count; }
    }

    /** The caller's part: a form with a required recipient. */
    public static class Controller extends AdvancedFormController {
        public Controller() {
            setCommandClass(Form.class);
            setCommandName("form");
            setFormView("form");
            // Accepts any class and rejects a null or empty recipient with the code "required".
            setValidator(new Validator() {
                public boolean supports(Class clazz) { return true; }
                public void validate(Object target, Errors errors) {
                    if (((Form) target).getTo() == null || ((Form) target).getTo().isEmpty()) {
                        errors.rejectValue("to", "required");
                    }
                }
            });
        }

        /**
         * The GET case expects this map's entry in the form view's model.
         */
        protected Map referenceData(HttpServletRequest request, Object command, Errors errors) {
            return Collections.singletonMap("choices", "abc");
        }

        /**
         * A "change" parameter marks a form change, which is expected to show the form again with
         * no errors instead of submitting.
         */
        protected boolean isFormChangeRequest(HttpServletRequest request) {
            return request.getParameter("change") != null;
        }

        /**
         * A "suppress" parameter turns binding off. The command keeps its null recipient, yet the
         * request still ends in the done view.
         */
        protected boolean suppressBinding(HttpServletRequest request) {
            return request.getParameter("suppress") != null;
        }

        protected ModelAndView processFormSubmission(HttpServletRequest request, HttpServletResponse response, Object command,
                BindException errors) {
            // This method returns the done view, but the test expects an error added here to bring
            // back the form view with one error.
            if ("reject".equals(((Form) command).getTo())) {
                errors.reject("rejected");
            }
            return new ModelAndView("done", "form", command);
        }
    }

    /**
     * parameters holds name/value pairs and must have an even length, or the value lookup runs
     * past the end.
     */
    static ModelAndView handle(String method, String... parameters) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest(method, "/form");
        for (int i = 0; i < parameters.length; i += 2) {
            request.addParameter(parameters[i], parameters[i + 1]);
        }
        return new Controller().handleRequest(request, new MockHttpServletResponse());
    }

    static int errorCount(ModelAndView view) {
        // Spring keeps the binding errors under MODEL_KEY_PREFIX plus the command name, here
        // "form".
        return ((Errors) view.getModel().get(BindException.MODEL_KEY_PREFIX + "form")).getErrorCount();
    }

    @Test
    public void formController() throws Exception {
        // A GET binds the request values into the form but is expected to report no validation
        // errors.
        ModelAndView view = handle("GET", "to", "x@example.org");
        assertEquals("form", view.getViewName());
        assertEquals("x@example.org", ((Form) view.getModel().get("form")).getTo());
        assertEquals("abc", view.getModel().get("choices"));
        assertEquals(0, errorCount(view));

        assertEquals(1, errorCount(handle("POST", "to", "a", "count", "many")));
        // An empty recipient fails the validator with one error.
        assertEquals(1, errorCount(handle("POST", "to", "")));
        view = handle("POST", "to", "a", "count", "3");
        assertEquals("done", view.getViewName());
        assertEquals(Integer.valueOf(3), ((Form) view.getModel().get("form")).getCount());
        view = handle("POST", "to", "a", "change", "1");
        assertEquals("form", view.getViewName());
        assertEquals(0, errorCount(view));
        view = handle("POST", "to", "", "suppress", "1");
        assertEquals("done", view.getViewName());
        assertNull(((Form) view.getModel().get("form")).getTo());
        view = handle("POST", "to", "reject");
        assertEquals("form", view.getViewName());
        assertEquals(1, errorCount(view));
    }

    @Test
    public void exampleMailFormSendsAnEmptyFromAsTheSystem() throws Exception {
        TestDatabase.bindDataSource();
        TestDatabase.loadMailSchema();
        EMailInterface.init();
        MockHttpServletRequest request = new MockHttpServletRequest("POST", "/mail.html");
        request.addParameter("from", "");
        request.addParameter("to", "carol@example.org");
        request.addParameter("subject", "Hi");
        ModelAndView view = new MailFormController().handleRequest(request, new MockHttpServletResponse());
        assertEquals("sent", view.getViewName());
        assertEquals("[{mailfrom=system@example.org, mailto=carol@example.org, subject=Hi, body=, status=NEW}]",
                EMailTest.queue().toString());
    }

    @Test
    public void exceptionResolver() throws Exception {
        HandlerExceptionResolver resolver = new HandlerExceptionResolver();
        MockHttpServletResponse response = new MockHttpServletResponse();
        response.getWriter().write("partial");
        IOException cause = new IOException("io");
        // The IOException sits two wrappers deep and is expected as the model's exception. The
        // partial output is expected to be cleared because the response is not committed yet.
        ModelAndView view = resolver.resolveException(null, response, null, new SystemException(new ServletException(cause)));
        assertEquals("error", view.getViewName());
        assertSame(cause, view.getModel().get("exception"));
        assertEquals("", response.getContentAsString());

        // An authentication failure is expected to give a user message and no exception entry.
        view = resolver.resolveException(null, response, null, new SystemException(new AuthenticationFailedException()));
        assertEquals("You are not authorized for this action", view.getModel().get("message"));
        assertNull(view.getModel().get("exception"));

        // The cause here is unchecked, so the SystemException itself is expected in the model.
        // Because the response is committed, its output must stay.
        SystemException unchecked = new SystemException(new IllegalStateException());
        response.getWriter().write("sent");
        response.setCommitted(true);
        assertSame(unchecked, resolver.resolveException(null, response, null, unchecked).getModel().get("exception"));
        assertEquals("sent", response.getContentAsString());
    }

    @Test
    public void unicodeMessages() {
        UnicodeResourceBundleMessageSource messages = new UnicodeResourceBundleMessageSource();
        messages.setBasename("com/rennerix/idt/commons/spring/messages");
        // With system-locale fallback off, a missing locale falls back to the base bundle, so the
        // results do not depend on the machine's default locale.
        messages.setFallbackToSystemLocale(false);
        // Expects the non-ASCII letters back exactly as written in the bundle.
        assertEquals("Goedendag, één", messages.getMessage("greeting", null, new Locale("nl", "BE")));
        assertEquals("Grüße", messages.getMessage("greeting", null, Locale.GERMANY));
    }

    @Test
    public void dispatcherServlet() throws Exception {
        final DispatcherServletExample servlet = new DispatcherServletExample();
        MockServletConfig config = new MockServletConfig("example");
        config.addInitParameter("contextConfigLocation", "classpath:com/rennerix/idt/commons/spring/dispatcher.xml");
        servlet.init(config);
        final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/form");
        request.addParameter("to", "\u00e9@example.org");
        final MockHttpServletResponse response = new MockHttpServletResponse();
        // service runs inside the capture so that the logged request line and its indented
        // parameter can be checked.
        String log = CapturedLog.capture(new CapturedLog.Action() {
            public void run() throws Exception {
                servlet.service(request, response);
            }
        });
        // The servlet is expected to set UTF-8 on the request and to resolve the form view name to
        // its JSP path.
        assertEquals("utf-8", request.getCharacterEncoding());
        assertEquals("/WEB-INF/jsp/form.jsp", response.getForwardedUrl());
        assertTrue(log, log.contains("GET /form\n    to = \u00e9@example.org"));
    }
}
