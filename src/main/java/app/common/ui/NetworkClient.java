/*
 * Builds and holds the single OkHttp client used for API calls, together with the interceptors,
 * cookie store and authenticator it installs. Every request first passes headerInterceptor, which
 * sets the Accept header and a cache policy based on connectivity. On the network path,
 * cacheControlInterceptor then adds stored cookies and rewrites the response Cache-Control so the
 * 100 MB disk cache follows the request's policy. A 401 response is retried with an Authorization
 * header when the session holds a token. The SSL helpers build a socket factory and hostname
 * verifier that defer to the platform defaults.
 */
package app.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import config.Constants;
import app.network.ClientConfigurator;
import app.progress.ProgressListenerManager;
import app.util.NetworkUtils;
import app.webbridge.CacheManager;
import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

public class NetworkClient {

    /**
     * All three timeouts are 10000 ms, that is 10 seconds, and createClient applies them.
     */
    public static final int CONNECT_TIMEOUT = 10000; // ms
    public static final int READ_TIMEOUT = 10000; // ms
    public static final int WRITE_TIMEOUT = 10000; // ms

    /**
     * Set once by createClient and read through getClient; null before the first createClient
     * call.
     */
    public static OkHttpClient client;
    /**
     * Each createSslSocketFactory call replaces it with the manager installed in the newest
     * SSLContext.
     */
    public static TrustAllManager trustManager;

    public static Interceptor headerInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();

            // Rebuilt with the same method and body, so only the headers change.
            Request.Builder builder = originalRequest.newBuilder().header("Accept", "application/vnd.Hydrus.v1+json").method(originalRequest.method(), originalRequest.body());

            // 有网络时不使用缓存；无网络时只读取缓存，最多过期一年
            if(NetworkUtils.isNetworkAvailable()) {
                if (TextUtils.isEmpty(originalRequest.header("Cache-Control"))) {
                    builder.removeHeader("Pragma").header("Cache-Control", "no-store");
                }
            } else {
                // FORCE_CACHE plus max-stale of 60*60*24*365 = 31,536,000 seconds lets a stored
                // response up to a year past expiry be served. If nothing is cached, OkHttp
                // answers 504 without going to the network.
                builder.cacheControl(CacheControl.FORCE_CACHE).removeHeader("Pragma").removeHeader("Cache-Control").header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 365);
            }

            Request request = builder.build();

            Response response = chain.proceed(request);
            return response.newBuilder().build();
        }
    };

    /**
     * Registered as a network interceptor, so it runs only for requests that reach the network,
     * not for cache hits. It reads cookies through getClient(), so createClient must have set
     * client before any call runs.
     */
    public static Interceptor cacheControlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

        Request.Builder newRequest = chain.request().newBuilder();
        List<Cookie> cookies = getClient().cookieJar().loadForRequest(newRequest.build().url());
        if (!cookies.isEmpty()) {
          newRequest.header(COOKIE_NAME, buildCookieHeader(cookies));
        }
        Request request = newRequest.build();
        Response response = chain.proceed(request);

        Response.Builder responseBuilder = response.newBuilder();
        // The request's own cache directives replace the server's, so a request sent with no-store
        // yields a response marked no-store.
        String oldCacheControlStr = request.cacheControl().toString();
        if (oldCacheControlStr.equals("no-cache")) {
          responseBuilder.removeHeader("Pragma").removeHeader("Cache-Control").header("Cache-Control", "no-cache");
        } else {
          responseBuilder.removeHeader("Pragma").removeHeader("Cache-Control").header("Cache-Control", oldCacheControlStr);
        }
        response = responseBuilder.build();

        return response;
        }
    };

    public static CookieJar cookieJar = new CookieJar() {
        private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Replaces rather than merges: the latest response's cookie list for a host overwrites
            // the earlier one.
            cookieStore.put(url.host(), cookies);
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = cookieStore.get(url.host());
            // Unknown hosts get an empty list, so callers can test isEmpty without a null check.
            return cookies != null ? cookies : new ArrayList<Cookie>();
        }
    };

    /**
     * OkHttp calls this on a 401. Returning a request retries with the token header; returning
     * null gives up and hands the 401 to the caller. The literal string null counts as no token.
     */
    public static Authenticator authenticator = new Authenticator() {
        @Override
        public Request authenticate(Route route, Response response) throws IOException {
            if (SessionManager.getInstance().getAccessToken() != null && !SessionManager.getInstance().getAccessToken().equals("null")) {
                return response.request().newBuilder().header("Authorization", Constants.getToken()).build();
            } else {
                return null;
            }
        }
    };

    /**
     * Create a {@code Cookie} header.
     */
    public static String buildCookieHeader(List<Cookie> cookies) {
        // Joins name=value pairs with "; ". For example, cookies a=1 and b=2 give a=1; b=2, and an
        // empty list gives an empty string.
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());
        }
        return cookieHeader.toString();
    }

    private static final String COOKIE_NAME = "Cookie";

    public static OkHttpClient getClient() {
        return client;
    }

    public static OkHttpClient createClient(Context appContext) {
        // Only the first call's Context is used, for the cache directory; later calls return the
        // existing client.
        if (client == null) {
            synchronized (NetworkClient.class) {
                if (client == null) {

                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .addInterceptor(headerInterceptor)
                            .addNetworkInterceptor(cacheControlInterceptor)
                            .cookieJar(cookieJar)
                            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                            .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

                    ClientConfigurator.instance.apply(builder);

                    // Lets RetrofitUrlManager switch the base URL per request for the named
                    // domains ApiClient registers.
                    RetrofitUrlManager.getInstance().with(builder);

                    try {
                        File cacheFile = new File(CacheManager.getOkHttpPath(appContext));
                        // 1024 * 1024 * 100 = 104,857,600 bytes. If the cache path or the Cache
                        // constructor throws, the client is built without a disk cache.
                        Cache cache = new Cache(cacheFile, 1024 * 1024 * 100); //100Mb
                        builder.cache(cache);
                    } catch (Exception e) {
                    }

                    // ProgressListenerManager.attach receives the builder last, after every other
                    // setting, and the client is built from its result.
                    client = ProgressListenerManager.attach(builder).build();
                }
            }
        }
        return client;
    }

    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSslSocketFactory() {
        // Stays null when the TLS context cannot be created or initialised.
        SSLSocketFactory result = null;
        try {
            trustManager = new TrustAllManager();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            result = sc.getSocketFactory();
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    /**
     * Each check is delegated to the platform's default X509 trust manager, so an untrusted chain
     * still throws CertificateException.
     */
    public static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Reports no accepted issuers, whatever the default manager accepts.
            return new X509Certificate[0];
        }

        // 使用系统默认的证书校验
        private static X509TrustManager systemTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Defers to HttpsURLConnection's default verifier, so the hostname must still match
            // the certificate.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
