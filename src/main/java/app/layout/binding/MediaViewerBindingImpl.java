/*
 * Builds the concrete binding for the media layout: one scan of the view tree under root fills a
 * 42-slot array, slot 0 becomes rootLayout and slots 1 to 41 are cast and passed to the
 * MediaViewerBinding fields. With no layout variables or expressions, the rest is bookkeeping.
 * pendingFlags marks whether a binding pass is outstanding: invalidateAll sets it and asks for a
 * rebind, hasPendingBindings reports it, and executeBindings clears it without changing any view.
 * After construction, every access to the flag happens inside synchronized(this).
 */
package app.layout.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.luck.picture.lib.view.ProgressCircle;
import com.zenmerex.base.R;
import com.zenmerex.handsome.view.widget.AutoFitScrollView;
import com.zenmerex.ui.SpannableFoldTextView;

public class MediaViewerBindingImpl extends MediaViewerBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    @Nullable
    public static final SparseIntArray viewIdMap = new SparseIntArray();

    static {
        // Each id gets a fixed slot from 1 to 41 with no gaps, and slot 0 is kept for the root; a
        // new view needs both a new slot here and a matching cast in the constructor call.
        viewIdMap.put(R.id.target_picture_iv, 1);
        viewIdMap.put(R.id.target_picture_detail_iv, 2);
        viewIdMap.put(R.id.picture_loading_pc, 3);
        viewIdMap.put(R.id.target_picture_detail_gif_iv, 4);
        viewIdMap.put(R.id.video_container_fl, 5);
        viewIdMap.put(R.id.bottom_shadow_view, 6);
        viewIdMap.put(R.id.barrage_container_fl, 7);
        viewIdMap.put(R.id.video_controller_container, 8);
        viewIdMap.put(R.id.video_play_progress_tv, 9);
        viewIdMap.put(R.id.video_play_duration_tv, 10);
        viewIdMap.put(R.id.video_full_trigger_btn, 11);
        viewIdMap.put(R.id.video_procress_view, 12);
        viewIdMap.put(R.id.video_trigger_btn, 13);
        viewIdMap.put(R.id.video_desc_container, 14);
        viewIdMap.put(R.id.video_desc_tv, 15);
        viewIdMap.put(R.id.simple_video_progressbar, 16);
        viewIdMap.put(R.id.operate_container_rl, 17);
        viewIdMap.put(R.id.collection_trigger_container, 18);
        viewIdMap.put(R.id.collection_trigger_btn, 19);
        viewIdMap.put(R.id.collection_trigger_tv, 20);
        viewIdMap.put(R.id.similar_trigger_container, 21);
        viewIdMap.put(R.id.similar_trigger_iv, 22);
        viewIdMap.put(R.id.send_comment_container, 23);
        viewIdMap.put(R.id.send_comment_iv, 24);
        viewIdMap.put(R.id.comoment_nums_tv, 25);
        viewIdMap.put(R.id.send_great_container, 26);
        viewIdMap.put(R.id.send_great_iv, 27);
        viewIdMap.put(R.id.great_nums_tv, 28);
        viewIdMap.put(R.id.like_action_view, 29);
        viewIdMap.put(R.id.attention_collection_view, 30);
        viewIdMap.put(R.id.input_container_rl, 31);
        viewIdMap.put(R.id.barrage_input_et, 32);
        viewIdMap.put(R.id.user_info_ll, 33);
        viewIdMap.put(R.id.creator_avatar_iv, 34);
        viewIdMap.put(R.id.creator_name_tv, 35);
        viewIdMap.put(R.id.attention_user_iv, 36);
        viewIdMap.put(R.id.attention_animation_view, 37);
        viewIdMap.put(R.id.content_from_tv, 38);
        viewIdMap.put(R.id.favorite_from_tv, 39);
        viewIdMap.put(R.id.favorite_name_tv, 40);
        viewIdMap.put(R.id.video_debug_info_tv, 41);
    }
    @NonNull
    public final RelativeLayout rootLayout;
    /**
     * Non-zero while a binding pass is outstanding; this class only ever compares it with 0.
     */
    public long pendingFlags;

    public MediaViewerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 42 is the array length, the root in slot 0 plus the 41 mapped ids; for example
        // R.id.target_picture_detail_iv sits in bindings[2] and becomes imageViewer.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 42, includedLayouts, viewIdMap));
    }
    public MediaViewerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the alphabetical order of the view ids, not slot order: the first is
        // bindings[37] (R.id.attention_animation_view) and the last is bindings[13]
        // (R.id.video_trigger_btn). A cast throws ClassCastException if the layout puts a
        // different view class at that id.
        super(bindingComponent, root, 0
                , (LottieAnimationView) bindings[37]
                , (LottieAnimationView) bindings[30]
                , (RelativeLayout) bindings[36]
                , (RelativeLayout) bindings[7]
                , (EditText) bindings[32]
                , (View) bindings[6]
                , (ImageView) bindings[19]
                , (RelativeLayout) bindings[18]
                , (TextView) bindings[20]
                , (TextView) bindings[25]
                , (TextView) bindings[38]
                , (ImageView) bindings[34]
                , (TextView) bindings[35]
                , (LinearLayout) bindings[39]
                , (TextView) bindings[40]
                , (TextView) bindings[28]
                , (RelativeLayout) bindings[31]
                , (LottieAnimationView) bindings[29]
                , (RelativeLayout) bindings[17]
                , (ProgressCircle) bindings[3]
                , (RelativeLayout) bindings[23]
                , (ImageView) bindings[24]
                , (RelativeLayout) bindings[26]
                , (ImageView) bindings[27]
                , (RelativeLayout) bindings[21]
                , (ImageView) bindings[22]
                , (SeekBar) bindings[16]
                , (ImageView) bindings[4]
                , (SubsamplingScaleImageView) bindings[2]
                , (ImageView) bindings[1]
                , (LinearLayout) bindings[33]
                , (RelativeLayout) bindings[5]
                , (RelativeLayout) bindings[8]
                , (TextView) bindings[41]
                , (AutoFitScrollView) bindings[14]
                , (SpannableFoldTextView) bindings[15]
                , (ImageView) bindings[11]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
                , (SeekBar) bindings[12]
                , (ImageView) bindings[13]
        );
        // All bits are set at first; invalidateAll at the end of the constructor replaces this
        // with 1.
        this.pendingFlags = -1;
        this.rootLayout = (RelativeLayout) bindings[0];
        // The root's tag is cleared before setRootTag attaches this binding to it.
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        // Queues the first pass; until it runs, hasPendingBindings returns true.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                pendingFlags = 1;
        }
        // Runs outside the lock, and the base class schedules the pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts, so both -1 and 1 report pending.
            if (pendingFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so the id and value are dropped and true is returned
        // for every id.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With localFieldCount 0, no observable is registered, so nothing is re-bound from here.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Trace: -1 after construction, 1 after invalidateAll, 0 here; hasPendingBindings then
            // returns false until the next invalidateAll.
            this.pendingFlags = 0;
        }
    }
}
