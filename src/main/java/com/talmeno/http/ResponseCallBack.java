/*
 * Reports a JSON request's outcome: the status with the parsed body, or the status, cause and
 * error body.
 */
package com.talmeno.http;

import org.json.JSONObject;

/**
 * Receives the JSON answer of a whiteboard HTTP post.
 */
public interface ResponseCallBack {

    void success(int statusCode, JSONObject response);

    void failure(int statusCode, Throwable throwable, JSONObject errorResponse);
}
