package com.rennerix.idt.commons.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for reading and finding properties.
 */
public class PropUtil
{
    static Logger logger = LoggerFactory.getLogger(PropUtil.class);

    /**
     * Reads properties from a comma-separated list
     * of property files.
     * @param propfiles comma-separated string of property file names.
     * @param log indicates whether to enable logging
     * @return Properties with all configuration properties
     */
    public static Properties readProperties(String propfiles, boolean log)
        throws IOException
    {
        Properties props = new Properties();
        boolean found = false;
        StringTokenizer tok = new StringTokenizer(propfiles, ",");
        while (tok.hasMoreTokens())
        {
            String propfile = tok.nextToken();
            URL url = PropUtil.class.getResource(propfile);
            if (url != null)
            {
                try (InputStream stream = url.openStream())
                {
                    props.load(stream);
                }
                logger.info("Read: " + url);
                found = true;
            }
            else
            {
                logger.info("Not found: " + propfile);
            }
        }
        if (!found)
        {
            throw new RuntimeException("no property file found");
        }
        if (log)
        {
            logger.info("properties found:");
            for (Object key : props.keySet())
            {
                logger.info(key + "=" + props.getProperty((String)key));
            }
        }
        return props;
    }

    /**
     * Reads properties from a comma-separated list
     * of property files.
     * @param propfile comma-separated string of property file names.
     * @return Properties with all configuration properties
     */
    public static Properties readProperties(String propfile) throws IOException
    {
        return readProperties(propfile, true);
    }

    public static String getPropertyAndLog(Properties props, String name)
    {
        String value = props.getProperty(name);
        logger.info(name + "=" + value);
        return value;
    }

    /**
     * Return a URL with the indicated file (or null)
     * @param filename the filename
     * @return URL for property file, or null
     */
    public static URL findPropertyFile(String filename)
    {
        return PropUtil.class.getResource(filename);
    }
}
