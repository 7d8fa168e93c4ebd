/*
 * Message source that loads each bundle through ResourceBundleManager instead of Spring's default
 * lookup; the rest of Spring's message resolution stays as it is.
 */
package com.rennerix.idt.commons.spring;

import com.rennerix.idt.commons.servlet.ResourceBundleManager;

import java.util.Locale;
import java.util.ResourceBundle;

import org.springframework.context.support.ResourceBundleMessageSource;

public class UnicodeResourceBundleMessageSource extends ResourceBundleMessageSource
{
    protected ResourceBundle doGetBundle( String basename, Locale locale )
    {
        return ResourceBundleManager.getBundle( basename, locale );
    }
}
