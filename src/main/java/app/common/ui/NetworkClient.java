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

import app.network.ClientConfigurator;
import app.progress.ProgressListenerManager;
import app.util.NetworkUtils;
import app.webbridge.CacheManager;
import jc.c0_2;
import jc.e0_2;
import jc.g0_2;
import jc.v_2;
import jc.w_2;
import jc.z_2;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;

public class NetworkClient {

    public static final int CONNECT_TIMEOUT = 10000; // ms
    public static final int READ_TIMEOUT = 10000; // ms
    public static final int WRITE_TIMEOUT = 10000; // ms

    public static z_2 client;
    public static TrustAllManager trustManager;

    /**
     * Adds an Accept header and chooses cache behaviour from the current network state.
     */
    public static w_2 headerInterceptor = new w_2() {
        @Override
        public e0_2 intercept(w_2.a_2 chain) throws IOException {
            c0_2 originalRequest = chain.request();

            c0_2.a_2 builder = originalRequest.f().b("Accept", "application/vnd.Hydrus.v1+json").a(originalRequest.e(), originalRequest.a());

            // 有网络时不使用缓存；无网络时只读取缓存，最多过期一年
            if(NetworkUtils.isNetworkAvailable()) {
                // A Cache-Control set by the caller is kept; only requests without one are forced
                // to no-store.
                if (TextUtils.isEmpty(originalRequest.a("Cache-Control"))) {
                    builder.a("Pragma").b("Cache-Control", "no-store");
                }
            } else {
                // Offline, only cached responses are allowed. 60 * 60 * 24 * 365 = 31,536,000
                // seconds of staleness is accepted.
                builder.a(jc.d_2.o).a("Pragma").a("Cache-Control").b("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 365);
            }

            c0_2 request = builder.a();

            e0_2 response = chain.a(request);
            return response.T().a();
        }
    };

    public static w_2 cacheControlInterceptor = new w_2() {
        @Override
        public e0_2 intercept(w_2.a_2 chain) throws IOException {

        // getClient() must already be set, so this interceptor only works on the client produced
        // by createClient.
        c0_2.a_2 newRequest = chain.request().f();
        List<jc.m_2> cookies = getClient().h().a(newRequest.a().h());
        if (!cookies.isEmpty()) {
          newRequest.b(COOKIE_NAME, buildCookieHeader(cookies));
        }
        c0_2 request = newRequest.a();
        e0_2 response = chain.a(request);

        e0_2.a_2 responseBuilder = response.T();
        String oldCacheControlStr = request.b().toString();
        // Both branches write the same value, since the first one runs only when the string
        // already equals no-cache.
        if (oldCacheControlStr.equals("no-cache")) {
          responseBuilder.b("Pragma").b("Cache-Control").b("Cache-Control", "no-cache");
        } else {
          responseBuilder.b("Pragma").b("Cache-Control").b("Cache-Control", oldCacheControlStr);
        }
        response = responseBuilder.a();

        return response;
        }
    };

    /**
     * In-memory only. Saving replaces the whole list for a URL key, and an unknown key gives an
     * empty list, never null.
     */
    public static jc.n_2 cookieJar = new jc.n_2() {
        private final HashMap<String, List<jc.m_2>> cookieStore = new HashMap<>();

        @Override
        public void a(v_2 url, List<jc.m_2> cookies) {
            cookieStore.put(url.h(), cookies);
        }

        @Override
        public List<jc.m_2> a(v_2 url) {
            List<jc.m_2> cookies = cookieStore.get(url.h());
            return cookies != null ? cookies : new ArrayList<jc.m_2>();
        }
    };

    public static jc.b_2 authenticator = new jc.b_2() {
        @Override
        public c0_2 a(g0_2 route, e0_2 response) throws IOException {
            // The literal string "null" counts as no token. Returning null stops the retry.
            if (SessionManager.getInstance().getAccessToken() != null && !SessionManager.getInstance().getAccessToken().equals("null")) {
                return response.X().f().a("Authorization", String.format("Authorization", SessionManager.getInstance().getAccessToken())).a();
            } else {
                return null;
            }
        }
    };

    /**
     * Create a {@code Cookie} header.
     */
    public static String buildCookieHeader(List<jc.m_2> cookies) {
        // Example: two cookies give "a=1; b=2". An empty list gives "".
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            jc.m_2 cookie = cookies.get(i);
            cookieHeader.append(cookie.e()).append('=').append(cookie.i());
        }
        return cookieHeader.toString();
    }

    private static final String COOKIE_NAME = "Cookie";

    public static z_2 getClient() {
        return client;
    }

    /**
     * appContext is used only on the first call; later calls return the existing client unchanged.
     */
    public static z_2 createClient(Context appContext) {
        if (client == null) {
            synchronized (NetworkClient.class) {
                if (client == null) {

                    z_2.b_2 builder = new z_2.b_2()
                            .a(headerInterceptor)
                            .b(cacheControlInterceptor)
                            .a(cookieJar)
                            .b(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                            .d(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                            .e(WRITE_TIMEOUT, TimeUnit.MILLISECONDS);

                    // The configurator runs before URL-manager wiring and the cache, so it sees
                    // the base settings only.
                    ClientConfigurator.instance.apply(builder);

                    RetrofitUrlManager.getInstance().with(builder);

                    try {
                        File cacheFile = new File(CacheManager.getOkHttpPath(appContext));
                        // 1024 * 1024 * 100 = 104,857,600 bytes. If the cache can't be created,
                        // the client is built without one.
                        jc.c_2 cache = new jc.c_2(cacheFile, 1024 * 1024 * 100); //100Mb
                        builder.a(cache);
                    } catch (Exception e) {
                    }

                    client = ProgressListenerManager.attach(builder).a();
                }
            }
        }
        return client;
    }

    @SuppressLint("TrulyRandom")
    public static SSLSocketFactory createSslSocketFactory() {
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
     * Despite the name, every check is delegated to the platform's default trust manager, which is
     * looked up again on each call.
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
            // Advertises no accepted issuers.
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
            // Uses the platform default hostname verification.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }
}
