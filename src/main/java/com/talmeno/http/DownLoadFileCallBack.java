/*
 * Reports a file download's outcome with status and file, and its progress as bytes written of the
 * total.
 */
package com.talmeno.http;

import java.io.File;

/**
 * Receives a whiteboard download written to a file and its progress.
 */
public interface DownLoadFileCallBack {

    void onSuccess(int statusCode, File file);

    void onFailure(int statusCode, File file, Throwable throwable);

    void onProgress(long bytesWritten, long totalSize);
}
