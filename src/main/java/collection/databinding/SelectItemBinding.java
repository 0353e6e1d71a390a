/*
 * Creates the selectable item binding from an inflated view. mapBindings fills a 6-slot array with
 * the ConstraintLayout root at 0 and five id-tagged views at 1 to 5. The array constructor casts
 * them into the base fields. With no variables or observed fields, the rebind cycle only sets and
 * clears the dirty flag.
 */
package collection.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.collection.R;

public class SelectItemBinding extends SelectItemBaseBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    // The id imageView7 maps to slot 1, which the constructor passes on as thumbnailIv, so this
    // field's name does not follow its id.
    sViewsWithIds.put(R.id.imageView7, 1);
    sViewsWithIds.put(R.id.select_btn, 2);
    sViewsWithIds.put(R.id.video_duration_tv, 3);
    sViewsWithIds.put(R.id.gif_mark_Tv, 4);
    sViewsWithIds.put(R.id.collection_imageview, 5);
  }

  // views
  @NonNull
  public final ConstraintLayout rootLayout;

  public SelectItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  public SelectItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // For example, select_btn at slot 2 is cast to Switch and becomes selectBtn. gif_mark_Tv at 4
    // becomes gifMarkTv, and collection_imageview at 5 becomes collectionImageView.
    super(bindingComponent, root, 0,  ((ImageView) bindings[5]), ((TextView) bindings[4]), ((ImageView) bindings[1]), ((Switch) bindings[2]), ((TextView) bindings[3])
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root is mapped to slot 0 and kept as rootLayout. Its tag is cleared, and setRootTag
    // attaches this binding to it.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Marks one pending rebind. requestRebind schedules executeBindings, which only resets
        // this flag to 0.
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
