/*
 * Contract that creates a view of type T and later binds any data object to it.
 */
package app.factory;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ViewFactory<T extends View> extends Serializable {

  T createView(Context context);

  void bindView(Context context, Object t, T view);
}
