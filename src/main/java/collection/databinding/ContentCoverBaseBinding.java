/*
 * Keeps typed, non-null references to the seven views of a content cover layout. A subclass
 * supplies them once through the constructor, which forwards the binding component, root and
 * observed-field count to ViewDataBinding. collectionView3 is typed only as View, so callers need
 * a cast to use any widget-specific method on it.
 */
package collection.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ContentCoverBaseBinding extends ViewDataBinding {
  @NonNull
  public final View collectionView3;

  @NonNull
  public final ImageView contentCover;

  @NonNull
  public final TextView contentDescTv;

  @NonNull
  public final TextView gifMarkTv;

  @NonNull
  public final ImageView sortableIv;

  @NonNull
  public final TextView topTv;

  @NonNull
  public final TextView videoTimeTv;

  public ContentCoverBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View collectionView3, ImageView contentCover, TextView contentDescTv, TextView gifMarkTv,
      ImageView sortableIv, TextView topTv, TextView videoTimeTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.collectionView3 = collectionView3;
    this.contentCover = contentCover;
    this.contentDescTv = contentDescTv;
    this.gifMarkTv = gifMarkTv;
    this.sortableIv = sortableIv;
    this.topTv = topTv;
    this.videoTimeTv = videoTimeTv;
  }

}
