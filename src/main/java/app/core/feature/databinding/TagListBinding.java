/*
 * Wraps an inflated row and keeps direct references to its six views that have ids. The public
 * constructor has mapBindings walk the view tree once, placing each view whose id appears in
 * VIEWS_WITH_IDS at that id's slot. The private constructor then casts those slots into the final
 * fields. The layout declares no variables, so every ViewDataBinding hook here is empty or answers
 * false.
 */
package app.core.feature.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/item_communitylist: the views with ids, looked up once. */
public class TagListBinding extends ViewDataBinding {
    /**
     * Maps a view id to its slot in the array that mapBindings returns. Slots 1 to 6 match the
     * casts in the private constructor, so moving an entry means moving its cast too.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.community_text_0, 1);
        VIEWS_WITH_IDS.put(R.id.community_text_1, 2);
        VIEWS_WITH_IDS.put(R.id.community_text_2, 3);
        VIEWS_WITH_IDS.put(R.id.community_image_0, 4);
        VIEWS_WITH_IDS.put(R.id.community_image_1, 5);
        VIEWS_WITH_IDS.put(R.id.community_image_2, 6);
    }

    @NonNull
    public final TextView textView0;

    @NonNull
    public final TextView textView1;

    @NonNull
    public final TextView textView2;

    @NonNull
    public final ImageView imageView0;

    @NonNull
    public final ImageView imageView1;

    @NonNull
    public final ImageView imageView2;

    public TagListBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the array size: the six id slots plus slot 0, which no field reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private TagListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.textView0 = (TextView) bindings[1];
        this.textView1 = (TextView) bindings[2];
        this.textView2 = (TextView) bindings[3];
        // A view that has one of these ids but is of another type makes its cast throw
        // ClassCastException.
        this.imageView0 = (ImageView) bindings[4];
        this.imageView1 = (ImageView) bindings[5];
        this.imageView2 = (ImageView) bindings[6];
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
