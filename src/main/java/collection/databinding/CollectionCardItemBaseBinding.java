/*
 * Holds direct, non-null references to the twelve views of a collection card layout, so callers
 * reach them as fields instead of looking them up by id. A concrete subclass finds the views in
 * the inflated hierarchy and hands them to the single constructor. That constructor forwards the
 * binding component, root and observed-field count to ViewDataBinding before storing each view.
 * All fields are final, so each view is fixed for the life of the binding.
 */
package collection.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class CollectionCardItemBaseBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout collaboratorsContainer;

  @NonNull
  public final ImageView collectionImageView2;

  @NonNull
  public final ImageView collectionImageView3;

  @NonNull
  public final ImageView collectionImageView4;

  @NonNull
  public final TextView contentCountTv;

  @NonNull
  public final ImageView coverIv;

  @NonNull
  public final ImageView coverIv2;

  @NonNull
  public final ImageView coverIv3;

  @NonNull
  public final ImageView coverIv4;

  @NonNull
  public final ImageView coverIv5;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView tvFavoritesFollow;

  /**
   * Parameters come in field-declaration order, not in the slot order of any id table. A subclass
   * must pass each view to its matching parameter, because two ImageViews swapped here still
   * compile but point the fields at the wrong widgets.
   */
  public CollectionCardItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout collaboratorsContainer, ImageView collectionImageView2,
      ImageView collectionImageView3, ImageView collectionImageView4, TextView contentCountTv,
      ImageView coverIv, ImageView coverIv2, ImageView coverIv3, ImageView coverIv4,
      ImageView coverIv5, TextView nameTv, TextView tvFavoritesFollow) {
    super(_bindingComponent, _root, _localFieldCount);
    this.collaboratorsContainer = collaboratorsContainer;
    this.collectionImageView2 = collectionImageView2;
    this.collectionImageView3 = collectionImageView3;
    this.collectionImageView4 = collectionImageView4;
    this.contentCountTv = contentCountTv;
    this.coverIv = coverIv;
    this.coverIv2 = coverIv2;
    this.coverIv3 = coverIv3;
    this.coverIv4 = coverIv4;
    this.coverIv5 = coverIv5;
    this.nameTv = nameTv;
    this.tvFavoritesFollow = tvFavoritesFollow;
  }

}
