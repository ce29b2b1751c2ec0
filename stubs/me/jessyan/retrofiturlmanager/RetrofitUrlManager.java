// Stand-in for me.jessyan:retrofit-url-manager: not served on Maven Central.
package me.jessyan.retrofiturlmanager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends each request that carries a "Domain-Name: name" header to the URL registered for that
 * name with putDomain. The request keeps its path, query and fragment; scheme, host and port come
 * from the registered URL, and the registered URL's path (if any) is put in front of the request
 * path. The header is always removed. A name with no registered URL fails the call with an
 * IOException.
 */
public class RetrofitUrlManager {

    public static final String DOMAIN_NAME = "Domain-Name";

    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private final Map<String, HttpUrl> domains = new ConcurrentHashMap<>();

    private final Interceptor interceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            return chain.proceed(processRequest(chain.request()));
        }
    };

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the URL-rewriting interceptor to the builder and returns the same builder.
     */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /**
     * Registers (or replaces) the URL for a domain name. Throws IllegalArgumentException if the
     * URL is not a valid http(s) URL.
     */
    public void putDomain(String domainName, String domainUrl) {
        if (domainName == null || domainUrl == null) {
            throw new NullPointerException("domainName and domainUrl must not be null");
        }
        domains.put(domainName, HttpUrl.get(domainUrl));
    }

    private Request processRequest(Request request) throws IOException {
        String domainName = request.header(DOMAIN_NAME);
        if (domainName == null) {
            return request;
        }
        HttpUrl domainUrl = domains.get(domainName);
        // Here an unknown name fails the call; the library instead sends the request to its
        // original URL, the header removed.
        if (domainUrl == null) {
            throw new IOException("No URL registered for " + DOMAIN_NAME + ": " + domainName);
        }
        HttpUrl url = request.url();
        StringBuilder path = new StringBuilder();
        for (String segment : domainUrl.encodedPathSegments()) {
            if (!segment.isEmpty()) {
                path.append('/').append(segment);
            }
        }
        path.append(url.encodedPath());
        HttpUrl newUrl = url.newBuilder()
                .scheme(domainUrl.scheme())
                .host(domainUrl.host())
                .port(domainUrl.port())
                .encodedPath(path.toString())
                .build();
        return request.newBuilder()
                .removeHeader(DOMAIN_NAME)
                .url(newUrl)
                .build();
    }
}
