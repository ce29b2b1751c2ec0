/*
 * Abstract holder of one shared instance, chosen once at class load from the runtime's major Java
 * version as reported by Gson's JavaVersion and returned by the static a().
 */
package b3;

import java.lang.reflect.AccessibleObject;

import com.google.gson.internal.JavaVersion;

public abstract class b_2 {
    // 版本低于 9 时使用 a_2，否则使用 c_2
    public static final b_2 a = JavaVersion.getMajorJavaVersion() < 9
            ? new a_2() : new c_2();

    public static b_2 a() {
        return a;
    }

    public abstract void a(AccessibleObject accessible);
}
