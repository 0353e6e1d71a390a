/*
 * Holds typed references to the six id'd views of a topic row: the name and count texts, the
 * follow button and three cover images. All six are resolved by one mapBindings pass in the public
 * constructor, and the private constructor casts each slot to its view class. The layout binds no
 * data, so the invalidate, pending, variable and change hooks are empty or return false.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/item_topic: the views with ids, looked up once. */
public class ItemTopicBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Each key maps an id to a slot, and the private constructor reads the slot with the same
        // number. Changing a number here without changing the matching bindings[...] read would
        // hand the wrong view, or a failed cast, to that field.
        VIEWS_WITH_IDS.put(R.id.tv_name, 1);
        VIEWS_WITH_IDS.put(R.id.tv_num, 2);
        VIEWS_WITH_IDS.put(R.id.follow_button, 3);
        VIEWS_WITH_IDS.put(R.id.cover_one, 4);
        VIEWS_WITH_IDS.put(R.id.cover_two, 5);
        VIEWS_WITH_IDS.put(R.id.cover_three, 6);
    }

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvNum;

    @NonNull
    public final TextView followButton;

    @NonNull
    public final ImageView coverOne;

    @NonNull
    public final ImageView coverTwo;

    @NonNull
    public final ImageView coverThree;

    public ItemTopicBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 7 slots because the largest index in VIEWS_WITH_IDS is 6. Slot 0 is not used
        // by any id here.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private ItemTopicBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The final 0 is the count of observed fields. With none, onFieldChange is never asked to
        // react.
        super(bindingComponent, root, 0);
        this.tvName = (TextView) bindings[1];
        this.tvNum = (TextView) bindings[2];
        this.followButton = (TextView) bindings[3];
        this.coverOne = (ImageView) bindings[4];
        this.coverTwo = (ImageView) bindings[5];
        this.coverThree = (ImageView) bindings[6];
        // The root tag is cleared before setRootTag attaches this binding to the root view.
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
        // Returns false for every variable id, because the layout declares no variables to accept.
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
