/*
 * Reflection helpers that find a declared field of any visibility by walking from the object's
 * class up to, but not including, Object. The setter then makes the field accessible and writes
 * it.
 */
package app.util;

import java.lang.reflect.Field;

public class FieldReflector {

    public static Field findField(Object obj, String fieldName) {
        Class clazz = obj.getClass();
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        // Reached only when no class below Object declares a field with this name.
        throw new RuntimeException("getDeclaredField exception, object = " + obj + ", fieldName = " + fieldName);
    }

    public static void setFieldValue(Object obj, String fieldName, Object value) {
        Field field = null;
        try {
            field = findField(obj, fieldName);
            field.setAccessible(true);
            field.set(obj, value);
        } catch (Exception e) {
            throw new RuntimeException("setFieldValue exception, object = " + obj + ", fieldName = " + fieldName, e);
        }
    }

}
