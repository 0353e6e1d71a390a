/*
 * Keeps final references to the five views of a selectable item: two images, a GIF marker text, a
 * Switch and a video duration text. A subclass supplies them once through the constructor, which
 * first forwards the binding component, root and observed-field count to ViewDataBinding.
 */
package collection.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class SelectItemBaseBinding extends ViewDataBinding {
  @NonNull
  public final ImageView collectionImageView;

  @NonNull
  public final TextView gifMarkTv;

  @NonNull
  public final ImageView thumbnailIv;

  @NonNull
  public final Switch selectBtn;

  @NonNull
  public final TextView videoDurationTv;

  public SelectItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView collectionImageView, TextView gifMarkTv, ImageView thumbnailIv, Switch selectBtn,
      TextView videoDurationTv) {
    super(_bindingComponent, _root, _localFieldCount);
    this.collectionImageView = collectionImageView;
    this.gifMarkTv = gifMarkTv;
    this.thumbnailIv = thumbnailIv;
    this.selectBtn = selectBtn;
    this.videoDurationTv = videoDurationTv;
  }

}
