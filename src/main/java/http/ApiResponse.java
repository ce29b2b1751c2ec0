/*
 * Wraps one Retrofit response and forwards its status, body and error body unchanged; getBody and
 * getData are further names for body.
 */
package http;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The backend's answer to one call: the HTTP status, the parsed body of a success, or the raw
 * error body.
 */
public class ApiResponse<T> {

    private final Response<T> response;

    public ApiResponse(Response<T> response) {
        this.response = response;
    }

    public int code() {
        return response.code();
    }

    /**
     * The parsed body; null for 204 and for a body the converter could not read.
     */
    public T body() {
        return response.body();
    }

    public T getBody() {
        return body();
    }

    public T getData() {
        return body();
    }

    public ResponseBody errorBody() {
        // Retrofit fills this only for responses that are not successful; it is null on success.
        return response.errorBody();
    }
}
