package app.build;

public final class BuildConfig {
    public static final boolean debugEnabled = false;

    public static final String applicationId = "com.example.module_main";
    @Deprecated
    public static final String legacyApplicationId = "com.example.module_main";

    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = 141;
    public static final String versionName = "1.3.7";
}
