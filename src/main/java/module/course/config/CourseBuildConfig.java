/*
 * Holds fixed build constants for the course module: a release build with debugging off, no
 * flavor, version code 141 and version name 1.3.7.
 */
package module.course.config;

public final class CourseBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.module_course";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 141;
  public static final String VERSION_NAME = "1.3.7";
  @Deprecated
  public static final String LIBRARY_PACKAGE_NAME = "com.example.module_course";
}
