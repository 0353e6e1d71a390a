/*
 * Turns an inflated content cover view into a binding. mapBindings fills an 8-slot array with the
 * ConstraintLayout root at slot 0 and the seven id-tagged views at slots 1 to 7. The array
 * constructor then casts those slots into the base-class fields. With no variables or observed
 * fields, the rebind cycle only flips the dirty flag, so each view's content is set by outside
 * code through the fields.
 */
package collection.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.example.collection.R;

public class ContentCoverBinding extends ContentCoverBaseBinding {
  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  public static final SparseIntArray sViewsWithIds;

  static {
    // The casts in the array constructor read these slot numbers back, so renumbering an id means
    // changing its cast too.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.content_cover, 1);
    sViewsWithIds.put(R.id.sortable_iv, 2);
    sViewsWithIds.put(R.id.top_tv, 3);
    sViewsWithIds.put(R.id.video_time_tv, 4);
    sViewsWithIds.put(R.id.collection_view3, 5);
    sViewsWithIds.put(R.id.content_desc_tv, 6);
    sViewsWithIds.put(R.id.gif_mark_Tv, 7);
  }

  // views
  @NonNull
  public final ConstraintLayout rootLayout;

  public ContentCoverBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 8 slots cover the root plus the seven ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  public ContentCoverBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // For example, collection_view3 is at 5, so bindings[5] becomes collectionView3, cast only to
    // View and accepting any widget type. content_cover at 1 becomes contentCover as an ImageView.
    super(bindingComponent, root, 0,  ((View) bindings[5]), ((ImageView) bindings[1]), ((TextView) bindings[6]), ((TextView) bindings[7]), ((ImageView) bindings[2]), ((TextView) bindings[3]), ((TextView) bindings[4])
        );
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // The root is held separately as rootLayout rather than through the base class. Its tag is
    // cleared after mapping, and setRootTag ties this binding to the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A nonzero flag marks a pending rebind, and executeBindings resets it to 0.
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
    // Nothing is observed, since the base was given a field count of 0, so no field change ever
    // triggers a rebind.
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
