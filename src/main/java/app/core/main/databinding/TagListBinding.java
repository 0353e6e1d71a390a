/*
 * Holds two labels and three icons of an inflated layout as fields. mapBindings walks the tree
 * once, placing each view whose id is in VIEWS_WITH_IDS at that id's slot, and the private
 * constructor casts slots 1 to 5 into the fields. It shares its simple name with
 * app.core.feature.databinding.TagListBinding, so the import decides which one code gets.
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

/** Binding of layout/tag_list: the views with ids, looked up once. */
public class TagListBinding extends ViewDataBinding {
    /**
     * Slot numbers here must match the casts below; middle_icon's 4, for example, is the slot
     * middleIcon reads.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.first_label, 1);
        VIEWS_WITH_IDS.put(R.id.second_label, 2);
        VIEWS_WITH_IDS.put(R.id.first_icon, 3);
        VIEWS_WITH_IDS.put(R.id.middle_icon, 4);
        VIEWS_WITH_IDS.put(R.id.second_icon, 5);
    }

    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final TextView secondLabel;

    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final ImageView middleIcon;

    @NonNull
    public final ImageView secondIcon;

    public TagListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: five ids plus slot 0, which no field reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private TagListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.firstLabel = (TextView) bindings[1];
        this.secondLabel = (TextView) bindings[2];
        this.firstIcon = (ImageView) bindings[3];
        this.middleIcon = (ImageView) bindings[4];
        this.secondIcon = (ImageView) bindings[5];
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // No variables means nothing to rebind, so there is never pending work.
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
