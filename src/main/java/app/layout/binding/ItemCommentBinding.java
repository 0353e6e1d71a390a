/*
 * Finds the views of a comment row once and keeps them in public final fields: twelve id views,
 * from the avatar and nickname through the like button, icon and count to the reply section and
 * its unfold controls. VIEWS_WITH_IDS gives each id a slot from 1 to 12. The private constructor
 * reads each slot and casts it to the type its field declares. The layout has no variables, so
 * invalidateAll and executeBindings do nothing and the other hooks return false.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/item_comment: the views with ids, looked up once. */
public class ItemCommentBinding extends ViewDataBinding {
    /**
     * Each id's value is its slot in the array that mapBindings returns; the ids, slots and
     * constructor reads must stay one to one.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.avatar, 1);
        VIEWS_WITH_IDS.put(R.id.nickname, 2);
        VIEWS_WITH_IDS.put(R.id.content_tv, 3);
        VIEWS_WITH_IDS.put(R.id.likeButton, 4);
        VIEWS_WITH_IDS.put(R.id.likeIcon, 5);
        VIEWS_WITH_IDS.put(R.id.likeCount, 6);
        VIEWS_WITH_IDS.put(R.id.reply_section, 7);
        VIEWS_WITH_IDS.put(R.id.reply_container, 8);
        VIEWS_WITH_IDS.put(R.id.unfold_area, 9);
        VIEWS_WITH_IDS.put(R.id.more_divider, 10);
        VIEWS_WITH_IDS.put(R.id.unfold_text, 11);
        VIEWS_WITH_IDS.put(R.id.unfold_arrow, 12);
    }

    @NonNull
    public final ImageView avatar;

    @NonNull
    public final TextView nickname;

    @NonNull
    public final TextView contentTv;

    @NonNull
    public final LinearLayout likeButton;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final TextView likeCount;

    @NonNull
    public final LinearLayout replySection;

    @NonNull
    public final LinearLayout replyContainer;

    @NonNull
    public final LinearLayout unfoldArea;

    @NonNull
    public final View moreDivider;

    @NonNull
    public final TextView unfoldText;

    @NonNull
    public final ImageView unfoldArrow;

    public ItemCommentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 13 slots hold index 0 plus the twelve id slots 1 to 12; adding an id means raising
        // this count along with the new index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, null, VIEWS_WITH_IDS));
    }

    private ItemCommentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast throws ClassCastException if the layout has a view of another type under that
        // id.
        this.avatar = (ImageView) bindings[1];
        this.nickname = (TextView) bindings[2];
        this.contentTv = (TextView) bindings[3];
        this.likeButton = (LinearLayout) bindings[4];
        this.likeIcon = (ImageView) bindings[5];
        this.likeCount = (TextView) bindings[6];
        this.replySection = (LinearLayout) bindings[7];
        this.replyContainer = (LinearLayout) bindings[8];
        this.unfoldArea = (LinearLayout) bindings[9];
        // moreDivider is read as a plain View, so any view type under more_divider is accepted.
        this.moreDivider = (View) bindings[10];
        this.unfoldText = (TextView) bindings[11];
        this.unfoldArrow = (ImageView) bindings[12];
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
