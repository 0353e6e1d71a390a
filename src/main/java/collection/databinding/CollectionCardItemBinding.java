/*
 * Builds the card binding from an inflated root view. The public constructor has
 * ViewDataBinding.mapBindings collect the root and twelve id-tagged views into a 13-slot array.
 * The array constructor then casts each slot to its widget type and passes it up to the base
 * class. The binding declares no variables and observes no fields, so invalidateAll, requestRebind
 * and executeBindings only set and clear a dirty flag without touching any view.
 */
package collection.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.collection.R;

public class CollectionCardItemBinding extends CollectionCardItemBaseBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // Each id maps to its slot in the bindings array. Slot 0 is kept for the root, so the values
    // run from 1 to 12 and the array size passed below is 13.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.cover_iv, 1);
    sViewsWithIds.put(R.id.name_tv, 2);
    sViewsWithIds.put(R.id.cover_iv2, 3);
    sViewsWithIds.put(R.id.cover_iv4, 4);
    sViewsWithIds.put(R.id.cover_iv3, 5);
    sViewsWithIds.put(R.id.cover_iv5, 6);
    sViewsWithIds.put(R.id.content_count_tv, 7);
    sViewsWithIds.put(R.id.collection_imageview2, 8);
    sViewsWithIds.put(R.id.collection_imageview3, 9);
    sViewsWithIds.put(R.id.tv_favorites_follow, 10);
    sViewsWithIds.put(R.id.collection_imageview4, 11);
    sViewsWithIds.put(R.id.collaborators_container, 12);
  }

  // views
  @NonNull
  public final CardView cardView;

  public CollectionCardItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 13 is one root slot plus the twelve ids registered in sViewsWithIds.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  public CollectionCardItemBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot numbers here must agree with sViewsWithIds. For example, cover_iv3 was put at 5, so
    // bindings[5] is cast to ImageView and passed as coverIv3, while cover_iv4 at 4 becomes
    // coverIv4. A view whose real type differs from its cast throws ClassCastException during
    // construction.
    super(bindingComponent, root, 0,  ((LinearLayout) bindings[12]), ((ImageView) bindings[8]), ((ImageView) bindings[9]), ((ImageView) bindings[11]), ((TextView) bindings[7]), ((ImageView) bindings[1]), ((ImageView) bindings[3]), ((ImageView) bindings[5]), ((ImageView) bindings[4]), ((ImageView) bindings[6]), ((TextView) bindings[2]), ((TextView) bindings[10])
        );
    this.cardView = (androidx.cardview.widget.CardView) bindings[0];
    // Clears the tag on the root card view once mapBindings has placed it in slot 0. setRootTag
    // then records this binding on the root, so the binding can later be fetched from that view.
    this.cardView.setTag(null);
    setRootTag(root);
    // The binding starts with a rebind pending. With no variables, that rebind only clears the
    // flag.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only bit 0, and any nonzero value makes hasPendingBindings report true until
        // executeBindings runs. The field's all-ones initializer runs after the super constructor
        // returns, so this call narrows it to 1 during construction.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variables exist, so every id and value is ignored and true is returned regardless.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public  long mDirtyFlags = 0xffffffffffffffffL;
}
