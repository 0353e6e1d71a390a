/*
 * Common abstract parent that only forwards its arguments to the ViewDataBinding constructor.
 */
package app.account.binding.layout;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class BaseBinding extends ViewDataBinding {

    public BaseBinding(Object object, View view, int localFieldCount) {
        super(object, view, localFieldCount);
    }
}
