/* Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): sends a batch of event files, true when sent. */
package io.fabric.sdk.android.services.events;

import java.io.File;
import java.util.List;

public interface FilesSender {
    boolean send(List<File> files);
}
