/*
 * Base type holding five views, two Buttons, two EditTexts and a status TextView. A subclass
 * passes them in, and they are kept in public final fields.
 */
package app.account.binding.layout;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

abstract public class ChangeBindBaseBinding extends ViewDataBinding {
    @NonNull
    public final Button submitButton;

    @NonNull
    public final EditText firstEdit;

    @NonNull
    public final EditText secondEdit;

    @NonNull
    public final Button requestButton;

    @NonNull
    public final TextView statusText;

    /**
     * A subclass must supply the views in this parameter order, since nothing here checks which
     * view lands in which field.
     */
    public ChangeBindBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, Button submitButton, EditText firstEdit, EditText secondEdit, Button requestButton, TextView statusText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.submitButton = submitButton;
        this.firstEdit = firstEdit;
        this.secondEdit = secondEdit;
        this.requestButton = requestButton;
        this.statusText = statusText;
    }
}
