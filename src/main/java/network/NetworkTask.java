/*
 * Adapts Retrofit calls so that service methods declared to return NetworkTask.Callback get a
 * Task. Factory, once registered with Retrofit, answers only for that return type; for any other
 * type it returns null and Retrofit looks for another adapter. Task holds the underlying
 * retrofit2.Call. Its enqueue signals onStart, starts the request asynchronously, and then hands
 * the callback either an ApiResponse wrapping the Response or the failure's Throwable, both
 * through deliver. Its cancel forwards to the same call.
 */
package network;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import callback.ResponseCallback;
import http.ApiResponse;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * The app's call type for its Retrofit services: a service method returns a Callback, which the
 * caller enqueues with a ResponseCallback and may cancel.
 */
public class NetworkTask {

    public interface Call<T> {

        void cancel();
    }

    public interface Callback<T> extends Call<T> {

        void enqueue(ResponseCallback<T> callback);
    }

    /**
     * Lets Retrofit return Callback&lt;T&gt; from service methods.
     */
    public static class Factory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != Callback.class) {
                return null;
            }
            // The Callback's type argument becomes the body type that Retrofit converts to; a raw
            // Callback with no type argument fails this cast with ClassCastException.
            final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            return new CallAdapter<Object, Callback<Object>>() {
                @Override
                public Type responseType() {
                    return responseType;
                }

                @Override
                public Callback<Object> adapt(retrofit2.Call<Object> call) {
                    return new Task<>(call);
                }
            };
        }
    }

    static class Task<T> implements Callback<T> {
        private final retrofit2.Call<T> call;

        Task(retrofit2.Call<T> call) {
            this.call = call;
        }

        @Override
        public void enqueue(final ResponseCallback<T> callback) {
            // onStart runs synchronously before the request is queued, so it fires even if the
            // call later fails at once.
            callback.onStart();
            call.enqueue(new retrofit2.Callback<T>() {
                @Override
                public void onResponse(retrofit2.Call<T> call, Response<T> response) {
                    // Every HTTP response arrives here, including error statuses; only transport
                    // or conversion failures reach onFailure.
                    callback.deliver(new ApiResponse<>(response));
                }

                @Override
                public void onFailure(retrofit2.Call<T> call, Throwable error) {
                    callback.deliver(error);
                }
            });
        }

        @Override
        public void cancel() {
            call.cancel();
        }
    }
}
