/*
 * Base type holding eight views of the bind-info layout, set once by the constructor. The views
 * are four RelativeLayout containers, each paired with a TextView, for phone, WeChat, QQ and auth.
 */
package app.account.binding.layout;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

abstract public class BindInfoBaseBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout authContainer;

  @NonNull
  public final TextView authText;

  @NonNull
  public final RelativeLayout phoneContainer;

  @NonNull
  public final TextView phoneNumText;

  @NonNull
  public final RelativeLayout qqContainer;

  @NonNull
  public final TextView qqText;

  @NonNull
  public final RelativeLayout wechatContainer;

  @NonNull
  public final TextView wechatText;

  /**
   * The subclass supplies the views by position, so any change to this parameter order needs the
   * matching change to the casts in the subclass.
   */
  public BindInfoBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout authContainer, TextView authText, RelativeLayout phoneContainer,
      TextView phoneNumText, RelativeLayout qqContainer, TextView qqText,
      RelativeLayout wechatContainer, TextView wechatText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.authContainer = authContainer;
    this.authText = authText;
    this.phoneContainer = phoneContainer;
    this.phoneNumText = phoneNumText;
    this.qqContainer = qqContainer;
    this.qqText = qqText;
    this.wechatContainer = wechatContainer;
    this.wechatText = wechatText;
  }
}
