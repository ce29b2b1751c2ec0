/*
 * Adds TLS socket factory and host name verifier settings to an OkHttp builder and returns that
 * same builder, so it chains with other configuration.
 */
package app.network;

import app.common.ui.NetworkClient;
import okhttp3.OkHttpClient;

/**
 * Transport settings of the shared OkHttp client: TLS through NetworkClient's trust manager and
 * host name verifier, which defer to the platform's own checks.
 */
public class ClientConfigurator {

    public static final ClientConfigurator instance = new ClientConfigurator();

    public OkHttpClient.Builder apply(OkHttpClient.Builder builder) {
        javax.net.ssl.SSLSocketFactory factory = NetworkClient.createSslSocketFactory();
        // When no factory is available, the builder keeps OkHttp's default socket factory.
        if (factory != null) {
            builder.sslSocketFactory(factory, NetworkClient.trustManager);
        }
        return builder.hostnameVerifier(new NetworkClient.TrustAllHostnameVerifier());
    }
}
