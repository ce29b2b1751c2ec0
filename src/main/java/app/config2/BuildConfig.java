package app.config2;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.module_class_room";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 141;
  public static final String VERSION_NAME = "1.3.7";
  @Deprecated
  public static final String LEGACY_APPLICATION_ID = "com.example.module_class_room";
}
