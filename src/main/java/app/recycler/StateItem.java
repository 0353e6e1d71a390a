/*
 * Item whose onBind dispatches to one of three bind methods according to the state field, which
 * starts as STATE_PRIMARY.
 */
package app.recycler;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

/**
 * item with state,
 * bound differently for each state
 */
public abstract class StateItem<VH extends ItemViewHolder> extends BaseItem<VH> {

  public static final int STATE_DEFAULT = 0;
  public static final int STATE_PRIMARY = 1;
  public static final int STATE_SECONDARY = 2;

  public int state = STATE_PRIMARY;

  public final void setState(int state) {
    this.state = state;
  }

  /**
   * Subclasses that override onBind must call super to keep the dispatch; a state outside 0 to 2
   * binds nothing.
   */
  @CallSuper
  @Override
  public void onBind(@NonNull VH holder) {
    switch (state) {
      case STATE_DEFAULT:
        bindDefault(holder);
        break;
      case STATE_PRIMARY:
        bindPrimary(holder);
        break;
      case STATE_SECONDARY:
        bindSecondary(holder);
    }
  }

  public abstract void bindPrimary(@NonNull VH holder);

  public abstract void bindSecondary(@NonNull VH holder);

  public abstract void bindDefault(@NonNull VH holder);
}
