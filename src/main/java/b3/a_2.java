/*
 * Grants reflective access with a plain setAccessible(true) and no fallback; a SecurityException
 * reaches the caller.
 */
package b3;

import java.lang.reflect.AccessibleObject;

/**
 * Reflection accessor for Java versions before 9 (Gson's PreJava9ReflectionAccessor, which is not
 * public in Gson): plain setAccessible.
 */
final class a_2 extends b_2 {

    @Override
    public void a(AccessibleObject accessible) {
        accessible.setAccessible(true);
    }
}
