/*
 * Finds the ten id views of a picture card once and keeps them in public fields. They cover the
 * picture, its GIF mark and video duration, the watch icon and count, the caption, the topic
 * button, the tag container and tag icon, and the collection icon. VIEWS_WITH_IDS assigns slots 1
 * to 10, mapBindings fills an eleven-slot array, and the constructor casts each slot to its
 * field's type. No variables exist, so the update hooks are empty or return false.
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.zenmerex.handsome.R;

/** Binding of layout/item_home_picture: the views with ids, looked up once. */
public class ItemHomePictureBinding extends ViewDataBinding {
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // The values are slot numbers, not counts; each must match the index the constructor reads
        // for that field.
        VIEWS_WITH_IDS.put(R.id.item_picture_iv, 1);
        VIEWS_WITH_IDS.put(R.id.gif_mark_tv, 2);
        VIEWS_WITH_IDS.put(R.id.video_duration_tv, 3);
        VIEWS_WITH_IDS.put(R.id.watch_iv, 4);
        VIEWS_WITH_IDS.put(R.id.watch_num_tv, 5);
        VIEWS_WITH_IDS.put(R.id.content_tv, 6);
        VIEWS_WITH_IDS.put(R.id.topic_btn, 7);
        VIEWS_WITH_IDS.put(R.id.edit_tag_container, 8);
        VIEWS_WITH_IDS.put(R.id.iv_tag, 9);
        VIEWS_WITH_IDS.put(R.id.collection_imageview, 10);
    }

    @NonNull
    public final ImageView itemPictureIv;

    @NonNull
    public final TextView gifMarkTv;

    @NonNull
    public final TextView videoDurationTv;

    @NonNull
    public final ImageView watchIv;

    @NonNull
    public final TextView watchNumTv;

    @NonNull
    public final TextView contentTv;

    @NonNull
    public final TextView topicBtn;

    @NonNull
    public final FrameLayout editTagContainer;

    @NonNull
    public final ImageView ivTag;

    @NonNull
    public final ImageView collectionImageview;

    public ItemHomePictureBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots hold index 0 and the ten id slots; a new id needs index 11 and a count of
        // 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, null, VIEWS_WITH_IDS));
    }

    private ItemHomePictureBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.itemPictureIv = (ImageView) bindings[1];
        this.gifMarkTv = (TextView) bindings[2];
        this.videoDurationTv = (TextView) bindings[3];
        this.watchIv = (ImageView) bindings[4];
        this.watchNumTv = (TextView) bindings[5];
        this.contentTv = (TextView) bindings[6];
        // topic_btn is read as a TextView, so the layout must put a TextView, or a subclass of it,
        // there.
        this.topicBtn = (TextView) bindings[7];
        this.editTagContainer = (FrameLayout) bindings[8];
        this.ivTag = (ImageView) bindings[9];
        this.collectionImageview = (ImageView) bindings[10];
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
