package callback;

import android.content.Context;

import java.io.InterruptedIOException;

import http.ApiResponse;
import router.Router;

/**
 * Receives the result of a NetworkTask call on the main thread. onStart comes first and onFinish
 * last; in between, every 2xx answer (204 too) goes to onSuccess; any other answer goes to
 * onError, onFailure and onErrorResponse with the response; a call that got no answer goes to
 * onFailure and onError with the exception (code 504 for a timeout, 0 otherwise).
 */
public class ResponseCallback<T> {

    public static final int CODE_NO_RESPONSE = 0;
    public static final int CODE_TIMEOUT = 504;

    public Context context;

    public ResponseCallback(Context context) {
        this.context = context;
    }

    public void onStart() {
    }

    public void onFinish() {
    }

    public void onSuccess(int statusCode, ApiResponse<T> response) {
    }

    /**
     * An error answer; by default handed on to onError(int, Object).
     */
    public void onError(int statusCode, ApiResponse<?> response) {
        onError(statusCode, (Object) response);
    }

    public void onFailure(int statusCode, ApiResponse<?> response) {
    }

    public void onErrorResponse(int statusCode, ApiResponse<?> response) {
    }

    public void onFailure(int statusCode, Object error) {
    }

    public void onError(int statusCode, Object error) {
    }

    /**
     * Opens the sign-in page.
     */
    public void handleNotLoggedIn() {
        Router.getInstance().build("/user/sign_in/activity").navigation(context);
    }

    public void showLoginPage() {
        handleNotLoggedIn();
    }

    public void deliver(ApiResponse<T> response) {
        int code = response.code();
        if (code >= 200 && code < 300) {
            onSuccess(code, response);
        } else {
            onError(code, response);
            onFailure(code, response);
            onErrorResponse(code, response);
        }
        onFinish();
    }

    public void deliver(Throwable error) {
        int code = error instanceof InterruptedIOException ? CODE_TIMEOUT : CODE_NO_RESPONSE;
        onFailure(code, (Object) error);
        onError(code, (Object) error);
        onFinish();
    }
}
