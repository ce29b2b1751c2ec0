/*
 * Reads an object's own instance field values by reflection into a list. The list has one entry
 * per non-static, non-synthetic field. An unreadable field adds null, so positions still line up
 * with the fields.
 */
package com.welvinor.module_common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers for plain data objects.
 */
public class JavaPropertyUtils {

    /**
     * This constructor always throws, so the class is only used through its static method.
     */
    public JavaPropertyUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * The values of the object's own instance fields, in declaration order (static and synthetic
     * fields are skipped). Empty for null.
     */
    public static List<Object> getFiledValues(Object object) {
        List<Object> values = new ArrayList<>();
        if (object == null) {
            return values;
        }
        // getDeclaredFields returns only this class's fields, so fields inherited from
        // superclasses are never read.
        for (Field field : object.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                // Opening access lets private fields be read as well.
                field.setAccessible(true);
                values.add(field.get(object));
            } catch (IllegalAccessException e) {
                values.add(null);
            }
        }
        return values;
    }
}
