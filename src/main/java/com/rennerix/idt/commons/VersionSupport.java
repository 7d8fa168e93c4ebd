package com.rennerix.idt.commons;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class for extracting the version of a lib or component.
 */
public class VersionSupport {

    private static final Logger logger = LoggerFactory.getLogger(VersionSupport.class);

    /**
     * Read the version for the given class from version.properties.
     *
     * @param clazz the class to read the version for.
     * @return the version for the given class.
     */
    @SuppressWarnings("unchecked")
    protected static String readVersionForClass(Class clazz) {
        // Resolved relative to the class's own package, so each module keeps a version.properties
        // beside its classes.
        Properties props = new Properties();
        try (InputStream stream = clazz.getResourceAsStream("version.properties")) {
            if (stream == null) {
                logger.error("version.properties not found");
                return "UNKNOWN";
            }
            props.load(stream);
            // The module.version key carries the value.
            String version = props.getProperty("module.version");
            if(version != null) {
                return version;
            } else {
                logger.error("property module.version not found in version.properties");
                // A missing file or key and a read failure all give "UNKNOWN" rather than an
                // exception.
                return "UNKNOWN";
            }
        } catch(IOException e) {
            logger.error("IOException while loading properties from version.properties",e);
            return "UNKNOWN";
        }
    }

    /**
     * Get the version from the module that maintains this class.
     *
     * @param clazz source class to read the version for.
     * @return the version for the class or module that maintains the class.
     */
    public static String getVersion(Class clazz) {
        return readVersionForClass(clazz);
    }
}
