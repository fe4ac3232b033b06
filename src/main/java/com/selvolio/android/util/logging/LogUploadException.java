/*
 * Unchecked wrapper carrying the cause of a failed log compression or upload.
 */
package com.selvolio.android.util.logging;

public class LogUploadException extends RuntimeException {
    LogUploadException(Throwable e) {
        super(e);
    }
}
