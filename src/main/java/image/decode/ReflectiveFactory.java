/*
 * Creates instances of a given class through reflection, optionally passing a Bitmap.Config to the
 * constructor.
 */
package image.decode;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationTargetException;

public class ReflectiveFactory<T> implements Factory<T> {
    public final Class<? extends T> type;
    public final Bitmap.Config config;

    public ReflectiveFactory(@NonNull Class<? extends T> type) {
        this(type, null);
    }

    public ReflectiveFactory(@NonNull Class<? extends T> type, Bitmap.Config config) {
        this.type = type;
        this.config = config;
    }

    @NonNull
    @Override
    public T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException {
        // With no config the no-argument constructor is used. Otherwise the class must declare a
        // public constructor that takes a Bitmap.Config, or make throws NoSuchMethodException.
        if (config == null)
            return type.newInstance();
        else
            return type.getConstructor(Bitmap.Config.class).newInstance(config);
    }
}
