package com.rennerix.idt.commons;

/**
 * Placeholder class providing the VIP Commons version.
 */
public class Version {

    static String version;

    public static String getVersion() {
        // Read once on the first call, then kept in the static field.
        if(version == null) {
            version = VersionSupport.getVersion(Version.class);
        }
        return version;
    }
}
