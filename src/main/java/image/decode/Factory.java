/*
 * Produces a new instance of T on demand and may throw the reflection exceptions listed.
 */
package image.decode;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

public interface Factory<T> {
    @NonNull
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException;
}
