/*
 * Holds the icon, title and subtitle views of an inflated row so callers reach them as fields
 * without repeated lookups. mapBindings walks the tree once, the private constructor casts its
 * slots, and the root is then tagged with this binding. With no layout variables, every rebind
 * hook does nothing.
 */
package app.core.main.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/list_item_image_label: the views with ids, looked up once. */
public class ListItemImageLabelBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.icon_view, 1);
        VIEWS_WITH_IDS.put(R.id.title_text, 2);
        VIEWS_WITH_IDS.put(R.id.subtitle_text, 3);
    }

    @NonNull
    public final ImageView iconView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    public ListItemImageLabelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: three for the ids in VIEWS_WITH_IDS plus slot 0, which no field reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private ListItemImageLabelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // A view that has one of these ids but is of another type makes its cast throw
        // ClassCastException.
        this.iconView = (ImageView) bindings[1];
        this.titleText = (TextView) bindings[2];
        this.subtitleText = (TextView) bindings[3];
        // Clears the layout tag string that mapBindings read, before setRootTag records this
        // binding on the root.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
