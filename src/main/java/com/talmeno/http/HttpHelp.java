/*
 * Wraps one shared asynchronous HTTP client that posts form parameters expecting JSON, downloads
 * bodies as bytes, or streams them into a file, relaying library callbacks to the project's own
 * interfaces. Each public method returns at once; results arrive later through the given callback,
 * which may be null. The redirect flag lives on the shared client's parameters, so each call
 * changes it for later requests.
 */
package com.talmeno.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

public class HttpHelp {

    /**
     * Shared by every request; its HTTP parameters hold the circular-redirect flag, so a setting
     * made by one method carries into the next.
     */
    public AsyncHttpClient client = new AsyncHttpClient();

    /**
     * The instance is created once, when this nested class is first initialized on the first
     * getInstance call.
     */
    public static class SingletonHolder {
        public static HttpHelp INSTANCE = new HttpHelp();
    }

    public static HttpHelp getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private HttpHelp() {
        // Keeps 2 core threads and queues up to 64 requests before adding threads, up to 20: with
        // 2 busy threads, requests 3 to 66 wait and the 67th starts a third thread. With 20
        // running and 64 waiting, the oldest queued request is dropped and its callbacks never
        // run.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 20, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(64), new ThreadPoolExecutor.DiscardOldestPolicy());
        client.setThreadPool(pool);
    }

    /**
     * Only a JSONObject success body is forwarded to callBack.success; success bodies of other
     * types are not passed to callBack.
     */
    private void sendPost(String url, RequestParams params,
                          final ResponseCallBack  callBack) {
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (callBack != null) {
                    callBack.success(statusCode,response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (callBack != null) {
                        callBack.failure(statusCode,throwable,errorResponse);
                }
            }

            // Error bodies that are a JSON array or a plain string reach the callback as a null
            // error object, so only JSONObject errors carry the body.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                if (callBack != null) {
                        callBack.failure(statusCode,throwable,null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (callBack != null) {
                        callBack.failure(statusCode,throwable,null);
                }
            }
        });
    }

    /**
     * Empty params still go through post below, so circular redirects are turned off for this
     * request.
     */
    public void post(String url, ResponseCallBack  callBack) {
        post(url, new RequestParams(), callBack);
    }

    public void postRedirects(String url, RequestParams params,
                              final ResponseCallBack  callBack) {
        // Allows redirect chains that revisit a URL, for this request and any later one until
        // another call resets the flag.
        client.getHttpClient().getParams().setBooleanParameter("http.protocol.allow-circular-redirects", true);
        sendPost(url, params, callBack);
    }

    public void post(String url, RequestParams params,
                     final ResponseCallBack  callBack) {
        client.getHttpClient().getParams().setBooleanParameter("http.protocol.allow-circular-redirects", false);
        sendPost(url, params, callBack);
    }

    /**
     * contentTypes lists the accepted response content types; the binary handler reports a
     * response that does not match through onFailure.
     */
    public void downLoad(String url,String [] contentTypes,
                         final DownLoadCallBack callBack) {
        client.getHttpClient().getParams().setBooleanParameter("http.protocol.allow-circular-redirects", true);
        client.get(url,new BinaryHttpResponseHandler(contentTypes) {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  byte[] responseBody) {
                if(callBack!=null){
                    callBack.onSuccess(statusCode, responseBody);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] errorResponse, Throwable e) {
                if(callBack!=null){
                    callBack.onFailure(statusCode, errorResponse, e);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Keeps the base handler's progress handling, then forwards the raw byte counts;
                // callers derive percentages themselves.
                super.onProgress(bytesWritten, totalSize);
                if(callBack!=null){
                    callBack.onProgress(bytesWritten,totalSize);
                }
            }
        });
    }

    /**
     * Leaves the circular-redirect flag as the last post or download call set it, since it does
     * not touch the client's parameters.
     */
    public void downLoadFile(String url, File file,
                             final DownLoadFileCallBack callBack) {
        // The handler writes the body into file; onFailure reorders the library's arguments so
        // that the file comes before the throwable.
        client.get(url,new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, File file) {
                if(callBack!=null){
                    callBack.onFailure(statusCode, file, throwable);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                if(callBack!=null){
                    callBack.onSuccess(statusCode, response);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                if(callBack!=null){
                    callBack.onProgress(bytesWritten,totalSize);
                }
            }
        });
    }

}
