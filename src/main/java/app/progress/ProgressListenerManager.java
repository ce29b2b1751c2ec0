/*
 * Wraps response bodies in an OkHttp network interceptor, so each read reports the cumulative byte
 * count to a single static notifier. Only responses that arrive while a notifier is registered get
 * wrapped.
 */
package app.progress;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports the download progress of response bodies to the one registered ProgressNotifier.
 */
public class ProgressListenerManager {

    /**
     * Volatile because callers set it while OkHttp's threads read it.
     */
    private static volatile ProgressNotifier notifier;

    public static void register(ProgressNotifier progressNotifier) {
        notifier = progressNotifier;
    }

    public static void unregister() {
        notifier = null;
    }

    public static OkHttpClient.Builder attach(OkHttpClient.Builder builder) {
        return builder.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                if (notifier == null || response.body() == null) {
                    return response;
                }
                return response.newBuilder().body(new ProgressBody(response.body())).build();
            }
        });
    }

    private static class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // Built once and cached, so every read goes through one counting source.
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // The end-of-stream -1 is not added, so a 1000-byte body read as 400, 400
                        // and 200 reports 400, 800 and 1000, then 1000 again with done true.
                        read += n == -1 ? 0 : n;
                        // Copied once, so an unregister between the check and the call cannot
                        // cause a null dereference.
                        ProgressNotifier current = notifier;
                        if (current != null) {
                            // contentLength() can be -1 when the length is unknown; the byte count
                            // is still correct then.
                            current.onProgress(read, contentLength(), n == -1);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
