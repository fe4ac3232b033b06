package com.selvolio.android.util.logging;

import android.content.Context;
import android.content.pm.PackageManager;

import com.selvolio.android.data.Installation;
import com.selvolio.android.logic.CharonVpnLog;
import com.selvolio.android.logic.VpnErrorState;

/**
 * Uploads the charon log to the given bucket under a key built from the app version, install id
 * and error state. Nothing constructs it yet: no log bucket name is configured anywhere, and
 * ErrorController uploads through LogUploader.uploadThroughApi instead.
 */
public class LogUploadRunnable implements Runnable {
    private final Context context;
    private final VpnErrorState vpnErrorState;
    private final LogUploader logUploader;
    private final String logBucketName;

    public LogUploadRunnable(Context context, VpnErrorState vpnErrorState, LogUploader logUploader, String logBucketName) {
        this.context = context;
        this.vpnErrorState = vpnErrorState;
        this.logUploader = logUploader;
        this.logBucketName = logBucketName;
    }

    @Override
    public void run() {
        String appVersionName;
        try {
            appVersionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // Without a version name no key can be built, so the upload is skipped with no error.
            return;
        }

        String filePath = CharonVpnLog.getPath(context);
        // The key is "<versionName>/<installId>.<errorState>.charon.log"; the uploader appends
        // ".gz".
        String keyName = appVersionName + "/" +
                Installation.getInstance(context).id() + "." +
                vpnErrorState + ".charon.log";

        try {
            logUploader.uploadThroughS3(logBucketName, keyName, filePath);
        } catch (LogUploadException ex) {
            ex.printStackTrace();
        }
    }
}
