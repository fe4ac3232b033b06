/* Stand-in for Fabric (io.fabric.sdk.android:fabric, not served): its logger, writing to the Android log. */
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {
    public void d(String tag, String text, Throwable throwable) {
        Log.d(tag, text, throwable);
    }
}
