/*
 * Compile-time constants describing the build, the SDK identity, the security level and the schema
 * and protocol versions, with debug switched off.
 */
package app.config4;

public final class AppConfig {

    public static final boolean DEBUG = false;

    public static final String SDK_NAME = "com.alipay.sdk";

    public static final String BUILD_TYPE = "release";

    public static final String SECURITY_LEVEL = "secOnly";

    public static final int SCHEMA_VERSION = 1;

    public static final String PROTOCOL_VERSION = "1.0";

    public static final String BUILD_REVISION = "2fd7d18-clean";

    public static final String SDK_VERSION = "15.6.5";

    public static final String SDK_TAG = "h.a.3.6.5";
}
