/*
 * Subclasses override the hooks they need, and deliver feeds them: an answer is split by status,
 * an exception is mapped to a code, and both paths end in onFinish. The ApiResponse overloads of
 * onError and onFailure forward to their Object overloads, so one override covers both paths.
 */
package callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welvinor.hydrus_android.R;

import java.io.InterruptedIOException;

import api.response.ApiError;
import app.util.NetworkUtils;
import http.ApiResponse;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import router.Router;
import toast.ToastUtils;

/**
 * Receives the result of a NetworkTask call on the main thread. onStart comes first and onFinish
 * last; in between, every 2xx answer (204 too) goes to onSuccess; any other answer goes to
 * onError, onFailure and onErrorResponse with the response; a call that got no answer goes to
 * onFailure and onError with the exception (code 504 for a timeout, 0 otherwise). Unless
 * overridden, onError(int, Object) shows the user one message for the failure.
 */
public class ResponseCallback<T> {

    public static final int CODE_NO_RESPONSE = 0;
    /**
     * Used for InterruptedIOException, which includes SocketTimeoutException, so a timed-out call
     * reads like a 504 answer.
     */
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

    /**
     * An error answer; by default handed on to onFailure(int, Object).
     */
    public void onFailure(int statusCode, ApiResponse<?> response) {
        onFailure(statusCode, (Object) response);
    }

    public void onErrorResponse(int statusCode, ApiResponse<?> response) {
    }

    public void onFailure(int statusCode, Object error) {
    }

    /**
     * Shows, on the UI thread, the message of an error answer's body, else "no network" when no
     * answer came and there is no connection, else the general failure text. A 401 answer shows
     * nothing: callers that need a signed-in user act on it themselves.
     */
    public void onError(int statusCode, Object error) {
        // && binds before ||, so this returns when context is null, or for a 401 answer. A 401
        // never comes from deliver(Throwable), whose codes are 0 and 504.
        if (context == null || statusCode == 401 && error instanceof ApiResponse) {
            return;
        }
        String message = error instanceof ApiResponse ? errorMessage((ApiResponse<?>) error) : null;
        // An exception with no connection gets the no-network text. An answer whose body gives no
        // message, or an exception while connected, gets the general failure text.
        if (TextUtils.isEmpty(message)) {
            message = context.getString(!(error instanceof ApiResponse) && !NetworkUtils.isNetworkAvailable()
                    ? R.string.common_response_code_not_network_available_0 : R.string.common_btn_failure);
        }
        final String text = message;
        // Posting to the main looper lets onError be called from any thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.makeText(context, text).show();
            }
        });
    }

    /**
     * The message of the error body as ApiError reads it, read without using the body up; null
     * when there is none.
     */
    private static String errorMessage(ApiResponse<?> response) {
        // A null body fails at body.source() and, like any parse error, ends in the catch
        // returning null.
        ResponseBody body = response.errorBody();
        try {
            BufferedSource source = body.source();
            // Buffers the whole body. Reading from a clone leaves the bytes in place for any later
            // reader of the body.
            source.request(Long.MAX_VALUE);
            ApiError error = ApiError.parse(source.buffer().clone().readUtf8());
            return error == null ? null : error.getMessage();
        } catch (Exception e) {
            return null;
        }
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
        // 200 to 299 inclusive counts as success, so 204 succeeds while a 304 or 401 takes the
        // error path.
        if (code >= 200 && code < 300) {
            onSuccess(code, response);
        } else {
            // All three hooks get the same answer; by default only onError acts, so the user sees
            // one message.
            onError(code, response);
            onFailure(code, response);
            onErrorResponse(code, response);
        }
        onFinish();
    }

    public void deliver(Throwable error) {
        int code = error instanceof InterruptedIOException ? CODE_TIMEOUT : CODE_NO_RESPONSE;
        // Here onFailure runs before onError, the reverse of the answer path.
        onFailure(code, (Object) error);
        onError(code, (Object) error);
        onFinish();
    }
}
