/*
 * Base type holding fourteen view references for the bind-failure layout, each assigned once in
 * the constructor. A subclass resolves the views from the inflated layout and passes them in.
 * Because the fields are public and final, callers read the views directly, and the fields can
 * never be reassigned.
 */
package app.account.binding.layout;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

abstract public class BindFailBaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView bindTipsText;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView curJoinTimeText;

  @NonNull
  public final TextView curNameText;

  @NonNull
  public final CardView curUserCard;

  @NonNull
  public final ImageView targetAvatarImage;

  @NonNull
  public final TextView targetBindTipsText;

  @NonNull
  public final TextView targetJoinTimeText;

  @NonNull
  public final TextView targetNameText;

  @NonNull
  public final CardView targetUserCard;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView titleText2;

  /**
   * The subclass passes views by position. Reordering these parameters without changing the casts
   * in the subclass would hand the wrong views to these fields or fail with a ClassCastException.
   */
  public BindFailBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bindTipsText, Button confirmButton, Button cancelButton, ImageView avatarImage,
      TextView curJoinTimeText, TextView curNameText, CardView curUserCard,
      ImageView targetAvatarImage, TextView targetBindTipsText, TextView targetJoinTimeText,
      TextView targetNameText, CardView targetUserCard, TextView titleText, TextView titleText2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bindTipsText = bindTipsText;
    this.confirmButton = confirmButton;
    this.cancelButton = cancelButton;
    this.avatarImage = avatarImage;
    this.curJoinTimeText = curJoinTimeText;
    this.curNameText = curNameText;
    this.curUserCard = curUserCard;
    this.targetAvatarImage = targetAvatarImage;
    this.targetBindTipsText = targetBindTipsText;
    this.targetJoinTimeText = targetJoinTimeText;
    this.targetNameText = targetNameText;
    this.targetUserCard = targetUserCard;
    this.titleText = titleText;
    this.titleText2 = titleText2;
  }
}
