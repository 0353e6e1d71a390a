/*
 * Base type holding seven views of the bind-success layout: a user card with avatar, name, join
 * time and tips text, a title and a confirm button. All seven are set once by the constructor.
 */
package app.account.binding.layout;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

abstract public class BindSuccessBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView bindTipsText;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView joinTimeText;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final CardView userCard;

  @NonNull
  public final TextView titleText;

  /**
   * The subclass passes views by position, so this parameter order must match the casts in the
   * subclass.
   */
  public BindSuccessBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bindTipsText, Button confirmButton, ImageView avatarImage, TextView joinTimeText,
      TextView nameText, CardView userCard, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bindTipsText = bindTipsText;
    this.confirmButton = confirmButton;
    this.avatarImage = avatarImage;
    this.joinTimeText = joinTimeText;
    this.nameText = nameText;
    this.userCard = userCard;
    this.titleText = titleText;
  }
}
