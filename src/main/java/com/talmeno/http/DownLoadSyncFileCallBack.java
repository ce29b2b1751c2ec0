/*
 * Declares listener callbacks for a download saved to a file: start, success or failure with
 * status and file, byte progress, and a raw-response hook.
 */
package com.talmeno.http;

import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;

import cz.msebera.android.httpclient.HttpResponse;

public interface DownLoadSyncFileCallBack {
    void onStart();

    void onSuccess( int statusCode, File file);

    void onFailure( int statusCode, File file, Throwable throwable);
    void onProgress(long bytesWritten, long totalSize);
    void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response);
}
