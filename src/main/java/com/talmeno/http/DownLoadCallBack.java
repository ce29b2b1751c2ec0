/*
 * Reports an in-memory download's outcome with status and bytes, and its progress as bytes written
 * of the total.
 */
package com.talmeno.http;

/**
 * Receives the bytes of a whiteboard download and its progress.
 */
public interface DownLoadCallBack {

    void onSuccess(int statusCode, byte[] responseBody);

    void onFailure(int statusCode, byte[] errorResponse, Throwable throwable);

    void onProgress(long bytesWritten, long totalSize);
}
