/* Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): the logger the decompiled Answers classes use. */
package io.fabric.sdk.android;

public class Fabric {
    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }
}
