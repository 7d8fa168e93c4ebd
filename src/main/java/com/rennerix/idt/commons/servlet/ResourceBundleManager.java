package com.rennerix.idt.commons.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * Loads resource bundles from properties files that are encoded in UTF-8. The lookup falls back
 * from language_COUNTRY to language to the base name, not to the default locale.
 */
public class ResourceBundleManager {

    private static final ResourceBundle.Control UTF8_CONTROL = new ResourceBundle.Control() {
        public List<String> getFormats(String baseName) {
            return FORMAT_PROPERTIES;
        }

        public Locale getFallbackLocale(String baseName, Locale locale) {
            return null;
        }

        public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
                throws IOException {
            InputStream stream = loader.getResourceAsStream(toResourceName(toBundleName(baseName, locale), "properties"));
            if (stream == null) {
                return null;
            }
            try {
                return new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
            } finally {
                stream.close();
            }
        }
    };

    public static ResourceBundle getBundle(String basename, Locale locale) {
        return ResourceBundle.getBundle(basename, locale, Thread.currentThread().getContextClassLoader(), UTF8_CONTROL);
    }
}
