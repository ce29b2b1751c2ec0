/*
 * Grants reflective access to a member. It first writes true straight into AccessibleObject's
 * override flag through sun.misc.Unsafe, and falls back to setAccessible(true) if that fails. Each
 * instance looks up the Unsafe instance and the override Field once, as field initializers; if
 * either lookup fails, the Unsafe path is simply disabled. If setAccessible then throws
 * SecurityException, the exception is wrapped in JsonIOException.
 */
package b3;

import com.google.gson.JsonIOException;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection accessor for Java 9 and later (Gson's UnsafeReflectionAccessor, which is not public in
 * Gson): sets AccessibleObject's override flag through sun.misc.Unsafe, else falls back to
 * setAccessible.
 */
final class c_2 extends b_2 {
    /**
     * Set as a side effect of getUnsafeInstance when theUnsafe is initialized. It can stay set
     * even when theUnsafe ends up null, which the null check in makeAccessibleWithUnsafe covers.
     */
    private static Class<?> unsafeClass;
    private final Object theUnsafe = getUnsafeInstance();
    private final Field overrideField = getOverrideField();

    @Override
    public void a(AccessibleObject accessible) {
        if (!makeAccessibleWithUnsafe(accessible)) {
            try {
                accessible.setAccessible(true);
            } catch (SecurityException e) {
                throw new JsonIOException("Gson couldn't modify fields for " + accessible
                        + "\nand sun.misc.Unsafe not found.\nEither write a custom type adapter,"
                        + " or make fields accessible, or include sun.misc.Unsafe.", e);
            }
        }
    }

    boolean makeAccessibleWithUnsafe(AccessibleObject accessible) {
        if (theUnsafe != null && overrideField != null) {
            try {
                // The offset is looked up again on every call. True is returned only after
                // putBoolean runs without throwing; any reflection failure falls through to false.
                Method objectFieldOffset = unsafeClass.getMethod("objectFieldOffset", Field.class);
                long overrideOffset = (Long) objectFieldOffset.invoke(theUnsafe, overrideField);
                Method putBoolean = unsafeClass.getMethod("putBoolean", Object.class, long.class, boolean.class);
                putBoolean.invoke(theUnsafe, accessible, overrideOffset, true);
                return true;
            } catch (Exception ignored) {
                // fall back to setAccessible
            }
        }
        return false;
    }

    private static Object getUnsafeInstance() {
        try {
            unsafeClass = Class.forName("sun.misc.Unsafe");
            Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            return unsafeField.get(null);
        } catch (Exception e) {
            return null;
        }
    }

    private static Field getOverrideField() {
        try {
            return AccessibleObject.class.getDeclaredField("override");
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
