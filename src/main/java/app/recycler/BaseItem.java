/*
 * Base for recycler list items: each item supplies a layout, a holder factory and bind hooks, and
 * gets an id and a view type. ItemViewHolder drives the calls: bindItem routes to bindWithPayloads
 * or onBind and then the pre binder, and unbindItem calls onUnbind and then the post binder.
 * Identity comparison uses the id; content comparison defaults to always equal.
 */
package app.recycler;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.popup.ItemBinder;

import java.util.List;

public abstract class BaseItem<VH extends ItemViewHolder> {

    /**
     * Shared by all subclasses; each no-arg construction takes the current value and then
     * decrements it, so ids run -2, -3, -4 and so on.
     */
    public static long nextIdSeed = -2;

    public long itemId;
    public ItemBinder preCallback;
    public ItemBinder postCallback;

    public BaseItem() {
        this(nextIdSeed--);
    }

    public BaseItem(long itemId) {
        this.itemId = itemId;
    }

    /**
     * The default ignores the payloads and does a full onBind.
     */
    public void bindWithPayloads(@NonNull VH holder, @Nullable List payloads) {
        onBind(holder);
    }

    @LayoutRes
    public abstract int getLayoutRes();

    public void onBind(@NonNull VH holder) {
    }

    public boolean hasAnimations() {
        return false;
    }

    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return 1;
    }

    public ItemBinder getPreCallback() {
        return preCallback;
    }

    public ItemBinder getPostCallback() {
        return postCallback;
    }

    /**
     * Derived only from the layout, so items with the same layout share a view type.
     */
    public int getViewType() {
        return mixBits(getLayoutRes());
    }

    public final long getItemId() {
        return itemId;
    }

    /**
     * compares the ids of both items
     * @param item item compare with this item
     */
    public boolean isSameItem(@NonNull BaseItem<?> item) {
        return getItemId() == item.getItemId();
    }

    /**
     * @param item item compare with this item
     */
    public boolean areContentsTheSame(@NonNull BaseItem<?> item) {
        return true;
    }

    public void setPreCallback(ItemBinder preCallback) {
        this.preCallback = preCallback;
    }

    @NonNull
    public abstract CementBinderRegistry.ViewHolderCreator<VH> createViewHolderFactory();

    public void onViewAttached(@NonNull VH holder) {

    }

    public void onViewDetached(@NonNull VH holder) {

    }

    public void onUnbind(@NonNull VH holder) {

    }

    // xorshift scramble of the layout res
    public static int mixBits(int w) {
        w ^= w << 13;
        w ^= w >>> 17;
        w ^= w << 5;
        return w;
    }
}
