/*
 * Holds one set of HTTP request settings as final fields: proxy, local address, cookie spec,
 * redirect, authentication, timeout and decompression options. Instances come from the Builder,
 * either fresh through custom() with its defaults or preloaded from an existing config through
 * copy(), and DEFAULT is a Builder built with no setters called. Nothing is validated or copied on
 * the way in, and the getters return fields as stored, so collections passed in stay shared with
 * the caller.
 */
package net.brarinor;

import java.net.InetAddress;
import java.util.Collection;

import cz.msebera.android.httpclient.HttpHost;

import cz.msebera.android.httpclient.annotation.Immutable;

@Immutable
public class RequestConfig implements Cloneable{
    /**
     * Builder defaults give redirects and authentication on, up to 50 redirects, relative
     * redirects allowed, decompression on, all three timeouts at -1, and every other flag false
     * and every other object field null.
     */
    public static final RequestConfig DEFAULT = new Builder().build();

    public final boolean expectContinueEnabled;
    public final HttpHost proxy;
    public final InetAddress localAddress;
    public final boolean staleConnectionCheckEnabled;
    public final String cookieSpec;
    public final boolean redirectsEnabled;
    public final boolean relativeRedirectsAllowed;
    public final boolean circularRedirectsAllowed;
    public final int maxRedirects;
    public final boolean authenticationEnabled;
    /**
     * Stored by reference, so later changes to the caller's collection show through this config
     * and through any copy of it.
     */
    public final Collection<String> targetPreferredAuthSchemes;
    public final Collection<String> proxyPreferredAuthSchemes;
    public final int connectionRequestTimeout;
    public final int connectTimeout;
    public final int socketTimeout;
    public final boolean decompressionEnabled;


    /**
     * Accepts values as given; for example, a negative maxRedirects or timeout is stored
     * unchanged.
     */
    public RequestConfig(boolean expectContinueEnabled, HttpHost proxy, InetAddress localAddress, boolean staleConnectionCheckEnabled, String cookieSpec, boolean redirectsEnabled, boolean relativeRedirectsAllowed, boolean circularRedirectsAllowed, int maxRedirects, boolean authenticationEnabled, Collection<String> targetPreferredAuthSchemes, Collection<String> proxyPreferredAuthSchemes, int connectionRequestTimeout, int connectTimeout, int socketTimeout, boolean decompressionEnabled) {
        this.expectContinueEnabled = expectContinueEnabled;
        this.proxy = proxy;
        this.localAddress = localAddress;
        this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
        this.cookieSpec = cookieSpec;
        this.redirectsEnabled = redirectsEnabled;
        this.relativeRedirectsAllowed = relativeRedirectsAllowed;
        this.circularRedirectsAllowed = circularRedirectsAllowed;
        this.maxRedirects = maxRedirects;
        this.authenticationEnabled = authenticationEnabled;
        this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
        this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
        this.connectionRequestTimeout = connectionRequestTimeout;
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        this.decompressionEnabled = decompressionEnabled;
    }

    public static Builder custom() {
        return new Builder();
    }

    /**
     * Each setter assigns one field and returns the builder, so calls chain; the fields are public
     * and can also be set directly. build() can be called again after more setters, and each call
     * returns a separate config.
     */
    public static class Builder {
        public boolean expectContinueEnabled;
        public HttpHost proxy;
        public InetAddress localAddress;
        public String cookieSpec;
        public boolean circularRedirectsAllowed;
        public Collection<String> targetPreferredAuthSchemes;
        public Collection<String> proxyPreferredAuthSchemes;
        /**
         * The fields above have no initializer and start false or null; the ones from here down
         * hold the explicit defaults that DEFAULT and custom() begin with.
         */
        public boolean staleConnectionCheckEnabled = false;
        public boolean redirectsEnabled = true;
        public int maxRedirects = 50;
        public boolean relativeRedirectsAllowed = true;
        public boolean authenticationEnabled = true;
        public int connectionRequestTimeout = -1;
        public int connectTimeout = -1;
        public int socketTimeout = -1;
        public boolean decompressionEnabled = true;

        public Builder setProxy(HttpHost proxy) {
            this.proxy = proxy;
            return this;
        }

        public Builder setCircularRedirectsAllowed(boolean circularRedirectsAllowed) {
            this.circularRedirectsAllowed = circularRedirectsAllowed;
            return this;
        }

        public Builder setMaxRedirects(int maxRedirects) {
            this.maxRedirects = maxRedirects;
            return this;
        }

        public Builder setExpectContinueEnabled(boolean expectContinueEnabled) {
            this.expectContinueEnabled = expectContinueEnabled;
            return this;
        }

        public Builder setRedirectsEnabled(boolean redirectsEnabled) {
            this.redirectsEnabled = redirectsEnabled;
            return this;
        }

        public Builder setRelativeRedirectsAllowed(boolean relativeRedirectsAllowed) {
            this.relativeRedirectsAllowed = relativeRedirectsAllowed;
            return this;
        }

        /**
         * Deprecated, but the value is still stored and carried into the built config.
         */
        @Deprecated
        public Builder setStaleConnectionCheckEnabled(boolean staleConnectionCheckEnabled) {
            this.staleConnectionCheckEnabled = staleConnectionCheckEnabled;
            return this;
        }

        public Builder setLocalAddress(InetAddress localAddress) {
            this.localAddress = localAddress;
            return this;
        }

        public Builder setTargetPreferredAuthSchemes(Collection<String> targetPreferredAuthSchemes) {
            this.targetPreferredAuthSchemes = targetPreferredAuthSchemes;
            return this;
        }

        public Builder setDecompressionEnabled(boolean decompressionEnabled) {
            this.decompressionEnabled = decompressionEnabled;
            return this;
        }

        public Builder setSocketTimeout(int socketTimeout) {
            this.socketTimeout = socketTimeout;
            return this;
        }

        public Builder setCookieSpec(String cookieSpec) {
            this.cookieSpec = cookieSpec;
            return this;
        }

        public Builder setConnectionRequestTimeout(int connectionRequestTimeout) {
            this.connectionRequestTimeout = connectionRequestTimeout;
            return this;
        }

        public Builder setAuthenticationEnabled(boolean authenticationEnabled) {
            this.authenticationEnabled = authenticationEnabled;
            return this;
        }

        public Builder setProxyPreferredAuthSchemes(Collection<String> proxyPreferredAuthSchemes) {
            this.proxyPreferredAuthSchemes = proxyPreferredAuthSchemes;
            return this;
        }

        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /**
         * Arguments must follow the constructor's parameter order. Several neighbouring parameters
         * share a type, such as the three int timeouts, so swapping two of them still compiles but
         * mixes the values.
         */
        public RequestConfig build() {
            return new RequestConfig(expectContinueEnabled, proxy, localAddress, staleConnectionCheckEnabled, cookieSpec, redirectsEnabled, relativeRedirectsAllowed, circularRedirectsAllowed, maxRedirects, authenticationEnabled, targetPreferredAuthSchemes, proxyPreferredAuthSchemes, connectionRequestTimeout, connectTimeout, socketTimeout, decompressionEnabled);
        }
    }

    public boolean isExpectContinueEnabled() {
        return this.expectContinueEnabled;
    }

    public HttpHost getProxy() {
        return this.proxy;
    }

    @Deprecated
    public boolean isStaleConnectionCheckEnabled() {
        return this.staleConnectionCheckEnabled;
    }

    public InetAddress getLocalAddress() {
        return this.localAddress;
    }

    public String getCookieSpec() {
        return this.cookieSpec;
    }

    public boolean isRedirectsEnabled() {
        return this.redirectsEnabled;
    }

    public boolean isRelativeRedirectsAllowed() {
        return this.relativeRedirectsAllowed;
    }

    public boolean isCircularRedirectsAllowed() {
        return this.circularRedirectsAllowed;
    }

    public int getMaxRedirects() {
        return this.maxRedirects;
    }

    public boolean isAuthenticationEnabled() {
        return this.authenticationEnabled;
    }

    /**
     * Returns the stored collection itself, not a copy.
     */
    public Collection<String> getTargetPreferredAuthSchemes() {
        return this.targetPreferredAuthSchemes;
    }

    public Collection<String> getProxyPreferredAuthSchemes() {
        return this.proxyPreferredAuthSchemes;
    }

    public int getConnectionRequestTimeout() {
        return this.connectionRequestTimeout;
    }

    public int getConnectTimeout() {
        return this.connectTimeout;
    }

    public int getSocketTimeout() {
        return this.socketTimeout;
    }

    public boolean isDecompressionEnabled() {
        return this.decompressionEnabled;
    }

    /**
     * Produces bracketed name=value pairs; DEFAULT, for example, starts
     * "[expectContinueEnabled=false, proxy=null, ". staleConnectionCheckEnabled is not listed.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("expectContinueEnabled=").append(this.expectContinueEnabled).append(", ");
        builder.append("proxy=").append(this.proxy).append(", ");
        builder.append("localAddress=").append(this.localAddress).append(", ");
        builder.append("cookieSpec=").append(this.cookieSpec).append(", ");
        builder.append("redirectsEnabled=").append(this.redirectsEnabled).append(", ");
        builder.append("relativeRedirectsAllowed=").append(this.relativeRedirectsAllowed).append(", ");
        builder.append("maxRedirects=").append(this.maxRedirects).append(", ");
        builder.append("circularRedirectsAllowed=").append(this.circularRedirectsAllowed).append(", ");
        builder.append("authenticationEnabled=").append(this.authenticationEnabled).append(", ");
        builder.append("targetPreferredAuthSchemes=").append(this.targetPreferredAuthSchemes).append(", ");
        builder.append("proxyPreferredAuthSchemes=").append(this.proxyPreferredAuthSchemes).append(", ");
        builder.append("connectionRequestTimeout=").append(this.connectionRequestTimeout).append(", ");
        builder.append("connectTimeout=").append(this.connectTimeout).append(", ");
        builder.append("socketTimeout=").append(this.socketTimeout).append(", ");
        builder.append("decompressionEnabled=").append(this.decompressionEnabled);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Returns a builder holding every field of config, so a caller can change a few settings and
     * build a new config. config must be non-null because its getters are called directly, and
     * collections are passed over by reference.
     */
    public static Builder copy(RequestConfig config) {
        return new Builder()
                .setExpectContinueEnabled(config.isExpectContinueEnabled())
                .setProxy(config.getProxy())
                .setLocalAddress(config.getLocalAddress())
                .setStaleConnectionCheckEnabled(config.isStaleConnectionCheckEnabled())
                .setCookieSpec(config.getCookieSpec())
                .setRedirectsEnabled(config.isRedirectsEnabled())
                .setRelativeRedirectsAllowed(config.isRelativeRedirectsAllowed())
                .setCircularRedirectsAllowed(config.isCircularRedirectsAllowed())
                .setMaxRedirects(config.getMaxRedirects())
                .setAuthenticationEnabled(config.isAuthenticationEnabled())
                .setTargetPreferredAuthSchemes(config.getTargetPreferredAuthSchemes())
                .setProxyPreferredAuthSchemes(config.getProxyPreferredAuthSchemes())
                .setConnectionRequestTimeout(config.getConnectionRequestTimeout())
                .setConnectTimeout(config.getConnectTimeout())
                .setSocketTimeout(config.getSocketTimeout())
                .setDecompressionEnabled(config.isDecompressionEnabled());
    }

    /**
     * Shallow copy from Object.clone, which is allowed because the class implements Cloneable; the
     * clone shares the proxy, address and collection objects.
     */
    @Override
    public RequestConfig clone() throws CloneNotSupportedException {
        return (RequestConfig) super.clone();
    }

}
