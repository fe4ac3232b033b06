/*
 * Gzips the charon log into a sibling file with a .gz suffix and uploads it, either to an S3
 * bucket through TransferManager or as a multipart form POST to a service endpoint. Both routes
 * share compress, and each run overwrites the previous .gz file. The S3 route blocks until the
 * transfer ends and throws LogUploadException on failure. The API route blocks on the network and
 * only prints errors, so it belongs off the main thread.
 */
package com.selvolio.android.util.logging;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.mobileconnectors.s3.transfermanager.Upload;
import com.amazonaws.mobileconnectors.s3.transfermanager.model.UploadResult;
import com.selvolio.android.VpnApplication;
import com.selvolio.android.data.Config;
import com.selvolio.android.logic.CharonVpnLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LogUploader {
    private static final String ZIP_EXTENSION = ".gz";
    private static final int BUFFER = 2048;

    private TransferManager transferManager;

    public LogUploader(final TransferManager transferManager) {
        this.transferManager = transferManager;
    }

    /**
     * The object key gets the same suffix as the file, e.g. key a/b.charon.log is stored as
     * a/b.charon.log.gz; a compression failure throws before any upload starts.
     */
    public UploadResult uploadThroughS3(String bucketName, String keyName, String filePath) {
        String compressedFile = filePath + ZIP_EXTENSION;
        compress(filePath, compressedFile);

        File fileToUpload = new File(compressedFile);

        try {
            Upload uploadResult = transferManager
                    .upload(bucketName, keyName + ZIP_EXTENSION, fileToUpload);

            try {
                // Blocks the calling thread until the transfer finishes or fails.
                return uploadResult.waitForUploadResult();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag that catching cleared, so callers up the stack still
                // see it.
                Thread.currentThread().interrupt();
                throw new LogUploadException(ex);
            }
        } catch (AmazonClientException e) {
            throw new LogUploadException(e);
        }
    }

    public void uploadThroughApi(final Context context, final String errorType) {
        final String filePath = CharonVpnLog.getPath(context);
        final String compressedFile = filePath + ZIP_EXTENSION;
        // Fixed prefix plus the app name with spaces turned into hyphens, so an app name such as
        // My App gives a suffix of My-App.
        final String appVersionName = "6.6.1126-"
                + VpnApplication.Companion.getResourceProvider(context).getAppName().replaceAll(" ", "-");
        final File fileToUpload = new File(compressedFile);

        try {
            // Inside the try, so a missing or unreadable log ends in the catch below and nothing
            // is sent.
            compress(filePath, compressedFile);

            final OkHttpClient client = new OkHttpClient();
            final RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("log_file", "log", RequestBody.create(MediaType.parse("application/x-gzip"), fileToUpload))
                    .addFormDataPart("udid", Config.getInstance(context).userId)
                    .addFormDataPart("app_version", appVersionName)
                    .addFormDataPart("error_type", errorType)
                    .build();
            // Base URL chosen by the isAdblock flag; each ends in a slash because the path is
            // appended directly.
            final String url = VpnApplication.Companion.getResourceProvider(context).isAdblock() ? "https://service-one.example/" : "https://service-two.example/";
            final Request request = new Request.Builder()
                    .url(url + "gen2/upload-logs")
                    .post(requestBody)
                    .build();
            // try-with-resources closes the response; a non-2xx status becomes an IOException that
            // the catch below only prints.
            try (final Response resp = client.newCall(request).execute()) {
                if (!resp.isSuccessful())
                    throw new IOException("Unexpected code " + resp);
            }
            Log.v("LogUploader", "upload success: " + appVersionName);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void compress(String initialFilePath, String destinationFilePath) {
        // The streams are closed on an error too.
        try (FileOutputStream destination = new FileOutputStream(destinationFilePath);
             GZIPOutputStream out = new GZIPOutputStream(destination);
             FileInputStream fi = new FileInputStream(initialFilePath)) {
            byte data[] = new byte[BUFFER];

            int count;
            while ((count = fi.read(data)) > 0) {
                out.write(data, 0, count);
            }

            fi.close();
            out.finish();
            out.close();
        } catch (IOException ex) {
            throw new LogUploadException(ex);
        }
    }
}
