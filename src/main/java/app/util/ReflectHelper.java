package app.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Helper methods for operating on fields and methods using reflection, looking up fields and
 * methods by name in an entire class hierarchy instead of just a specific class.
 *
 */
public class ReflectHelper {

    /**
     * Prepends values to an array field.
     *
     * @param obj Object to find field on (includes superclasses)
     * @param fieldName Name of the field
     * @param values Values to prepend to the field's array value
     * @throws NoSuchFieldException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     */
    public static void prependToArrayField(Object obj, String fieldName, Object[] values)
            throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException {

        // Throws NullPointerException if the field holds null.
        Field field = findHierarchyField(obj, fieldName);
        Object[] origValues = (Object[]) field.get(obj);
        // The new array takes the original's component type, so each entry in values must be
        // assignable to it. Otherwise ArrayStoreException is thrown.
        Object[] newvalues = (Object[]) Array.newInstance(origValues.getClass().getComponentType(),
                origValues.length + values.length);
        // Example: original [a, b] and values [x] give [x, a, b]. The field is replaced by a new
        // array, not changed in place.
        System.arraycopy(values, 0, newvalues, 0, values.length);
        System.arraycopy(origValues, 0, newvalues, values.length, origValues.length);
        field.set(obj, newvalues);
    }

    /**
     * Finds a field by name on an object and its superclasses.
     *
     * @param obj Object to find field on (includes superclasses)
     * @param fieldName Name of the field
     * @return Field, if found
     * @throws NoSuchFieldException
     */
    public static Field findHierarchyField(Object obj, String fieldName) throws NoSuchFieldException {

        // Unlike FieldReflector, the walk includes Object and throws the checked
        // NoSuchFieldException.
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                // Side effect: the returned Field is left accessible, so callers can get or set
                // private fields directly.
                if (! field.isAccessible())
                    field.setAccessible(true);
                return field;
            }
            catch (NoSuchFieldException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in " + obj.getClass());
    }

    /**
     * Finds a method by name on an object and its superclasses.
     *
     * @param obj Object to find method on (includes superclasses)
     * @param methodName Name of the method
     * @param paramTypes Method paramter types
     * @return Method, if found
     * @throws NoSuchMethodException
     */
    public static Method findHierarchyMethod(Object obj, String methodName, Class<?>... paramTypes)
            throws NoSuchMethodException {

        // Matches exact parameter types through getDeclaredMethod, without overload resolution.
        // The first declaration found from the subclass upward wins.
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Method method = clazz.getDeclaredMethod(methodName, paramTypes);
                if (! method.isAccessible())
                    method.setAccessible(true);
                return method;
            }
            catch (NoSuchMethodException e) {
                clazz = clazz.getSuperclass();
            }
        }
        throw new NoSuchMethodException("Method " + methodName + " with parameters " +
                Arrays.asList(paramTypes) + " not found in " + obj.getClass());
    }
}
