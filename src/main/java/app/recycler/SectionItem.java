/*
 * Full-width list row built from an optional icon, title and description, using the
 * layout_empty_content layout. onBind writes the fields into the holder's views, and the holder
 * looks up its three views once at construction. getSpanSize and, for staggered grids, setFullSpan
 * make the row cover every column.
 */
package app.recycler;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenmerex.ui.R;


public class SectionItem extends BaseItem<SectionItem.SectionViewHolder> {

  @DrawableRes public int iconRes;
  public int topPadding;
  public int bottomPadding;
  @Nullable public String description;

  public String title;

  /**
   * Zero means keep the layout height as inflated; any other value is written straight into the
   * layout params height.
   */
  public int minHeight;

  public SectionItem(@NonNull String description) {
    this.description = description;
  }

  public void setMinHeight(int minHeight) {
    this.minHeight = minHeight;
  }

  @Override public int getLayoutRes() {
    return R.layout.layout_empty_content;
  }

  @Override
  public void onBind(@NonNull SectionItem.SectionViewHolder holder) {
    // An icon res of 0 leaves the image view unchanged.
    if (iconRes != 0) {
      SectionViewHolder.getIcon(holder).setImageResource(iconRes);
    }
    if (minHeight != 0) {
      holder.itemView.getLayoutParams().height = minHeight;
    }
    TextView descriptionView = SectionViewHolder.getDescription(holder);
    // Whitespace-only text counts as absent: a description of "  " hides the view.
    int descriptionVisibility = description != null && description.trim().length() > 0 ? View.VISIBLE : View.GONE;
    descriptionView.setVisibility(descriptionVisibility);
    // Each visibility change is also passed to the VdsAgent hook.
    VdsAgent.onSetViewVisibility(descriptionView, descriptionVisibility);
    SectionViewHolder.getDescription(holder).setText(description);

    // Only positive values override; each setPadding call keeps the other three sides, so top and
    // bottom can be set independently.
    if (topPadding > 0) {
      holder.itemView.setPadding(holder.itemView.getPaddingLeft(), topPadding,
          holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
    }
    if (bottomPadding > 0) {
      holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
          holder.itemView.getPaddingRight(), bottomPadding);
    }
    // Null and "" both hide the title; unlike the description, a whitespace-only title is still
    // shown.
    if (TextUtils.isEmpty(title)) {
      TextView titleView = SectionViewHolder.getTitle(holder);
      titleView.setVisibility(View.GONE);
      VdsAgent.onSetViewVisibility(titleView, View.GONE);
    } else {
      TextView titleView = SectionViewHolder.getTitle(holder);
      titleView.setVisibility(View.VISIBLE);
      VdsAgent.onSetViewVisibility(titleView, View.VISIBLE);
      SectionViewHolder.getTitle(holder).setText(title);
    }
  }

  @NonNull @Override
  public CementBinderRegistry.ViewHolderCreator<SectionViewHolder> createViewHolderFactory() {
    return new CementBinderRegistry.ViewHolderCreator<SectionViewHolder>() {
      @NonNull
      @Override
      public SectionViewHolder create(@NonNull View view) {
        return new SectionViewHolder(view);
      }
    };
  }

  /**
   * Returning the full span count makes the row take a whole grid line, e.g. 3 of 3 columns.
   */
  @Override public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    return totalSpanCount;
  }

  public static class SectionViewHolder extends ItemViewHolder {

    public TextView description;
    public ImageView icon;

    public TextView title;

    public SectionViewHolder(View itemView) {
      super(itemView);
      icon = itemView.findViewById(R.id.section_icon);
      description = itemView.findViewById(R.id.section_desc);
      title = itemView.findViewById(R.id.section_title);
      // Only staggered-grid layout params carry a full-span flag; other params types are left
      // untouched.
      if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
        ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
      }
    }

    public static ImageView getIcon(SectionViewHolder holder) {
      return holder.icon;
    }

    public static TextView getDescription(SectionViewHolder holder) {
      return holder.description;
    }

    public static TextView getTitle(SectionViewHolder holder) {
      return holder.title;
    }
  }
}
