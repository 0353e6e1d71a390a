/*
 * Binds a card item layout whose root is a CardView and exposes its tagged views: the view
 * constructor gathers them into a six-slot array with mapBindings, and the array constructor casts
 * them into ExtendedBaseBinding's fields and rootCard. No data is bound, so the dirty flag only
 * switches between pending and clean.
 */
package app.dynamic.binding.layout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenmerex.dynamic.R;

public class CardItemBinding extends ExtendedBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIds;

    static {
        viewIds = new SparseIntArray();
        viewIds.put(R.id.iv_h_image, 1);
        viewIds.put(R.id.view_7d00000, 2);
        viewIds.put(R.id.tv_media_flag, 3);
        viewIds.put(R.id.gif_mark_Tv, 4);
        viewIds.put(R.id.tv_res_count, 5);
    }

    /**
     * Starts at -1 (every bit set), so hasPendingBindings is true even before invalidateAll runs;
     * only 0 counts as clean.
     */
    public long dirtyFlags = -1L;
    @NonNull
    public final CardView rootCard;

    public CardItemBinding(@Nullable DataBindingComponent component, @NonNull View root) {
        // Size 6 is root slot 0 plus the five ids mapped above.
        this(component, root, mapBindings(component, root, 6, includedLayouts, viewIds));
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    public CardItemBinding(DataBindingComponent component, View root, Object[] binds) {
        // Arguments follow ExtendedBaseBinding's parameter order, not slot order: binds[4] is the
        // gif_mark_Tv view and binds[2] the view_7d00000 view.
        super(component, root, 0,
                (TextView) binds[4],
                (ImageView) binds[1],
                (ImageView) binds[3],
                (TextView) binds[5],
                (View) binds[2]);
        this.rootCard = (CardView) binds[0];
        this.rootCard.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and stores nothing.
        return true;
    }
}
