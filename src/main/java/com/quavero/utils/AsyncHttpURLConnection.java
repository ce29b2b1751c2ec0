/*
 * Performs one HTTP request per instance. The constructor stores the method, URL, body and
 * listener, and send starts a worker thread. sendHttpMessage opens the connection, writes the body
 * only for POST, reads the reply and reports one outcome to the listener. Both listener calls run
 * on that worker thread, not the caller's.
 */
package com.quavero.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * One HTTP request on its own thread (after WebRTC's AppRTC demo). The body is sent unchanged as
 * a form; the answer or the failure comes back on that thread.
 */
public class AsyncHttpURLConnection {

    /**
     * Used for both the connect and the read timeout, so a silent server fails at either stage
     * after 8 s with an IOException that reaches onHttpError.
     */
    private static final int TIMEOUT_MS = 8000;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The request's outcome. */
    public interface AsyncHttpEvents {
        void onHttpError(String errorMessage);

        void onHttpComplete(String response);
    }

    private final String method;
    private final String url;
    private final String message;
    private final AsyncHttpEvents events;

    public AsyncHttpURLConnection(String method, String url, String message, AsyncHttpEvents events) {
        this.method = method;
        this.url = url;
        this.message = message;
        this.events = events;
    }

    /** Sends the request on a new thread. */
    public void send() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendHttpMessage();
            }
        }, "AsyncHttpURLConnection");
        // Daemon, so a pending request does not keep the JVM alive at exit.
        thread.setDaemon(true);
        thread.start();
    }

    private void sendHttpMessage() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A null message becomes an empty body. The bytes are counted here so the fixed length
            // declared below matches them exactly.
            byte[] body = message == null ? new byte[0] : message.getBytes(UTF8);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Only POST writes a body; for GET or any other method the message is ignored.
            boolean doOutput = "POST".equals(method);
            if (doOutput) {
                connection.setDoOutput(true);
                // Declaring the exact length lets the body stream out without chunked encoding.
                connection.setFixedLengthStreamingMode(body.length);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // line arrives. Any 2xx counts as success: 204 reads an empty body, while 404 is
            // reported as an error without reading the body.
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                events.onHttpError("Non-200 response to " + method + " to URL: " + url + " : " + status);
                return;
            }
            InputStream in = connection.getInputStream();
            String response = read(in);
            in.close();
            events.onHttpComplete(response);
        } catch (IOException e) {
            // Connect, write, read and timeout failures, and a method name HttpURLConnection
            // rejects, all end here with the exception's text.
            events.onHttpError("HTTP " + method + " to " + url + " error: " + e.getMessage());
        } finally {
            // Runs on every path, the non-2xx early return included.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Collects the reply in 4 KB chunks and decodes it as UTF-8 only at the end, so a multi-byte
     * character split across two chunks stays intact.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), UTF8);
    }
}
