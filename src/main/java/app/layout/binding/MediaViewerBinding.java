/*
 * Declares, as an abstract ViewDataBinding, forty-one final view references for a layout that
 * mixes Lottie animation views, a SubsamplingScaleImageView, a ProgressCircle, two SeekBars, an
 * EditText and many text, image and container views. The only constructor runs the base setup and
 * then copies each argument into the field of the same name, in parameter order.
 * MediaViewerBindingImpl locates the views and supplies them; nothing here reads or changes them
 * afterwards.
 */
package app.layout.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.luck.picture.lib.view.ProgressCircle;
import com.zenmerex.handsome.view.widget.AutoFitScrollView;
import com.zenmerex.ui.SpannableFoldTextView;

public abstract class MediaViewerBinding extends ViewDataBinding {

    /**
     * Filled from bindings[37], the view with R.id.attention_animation_view, and taken from the
     * first constructor argument.
     */
    @NonNull
    public final LottieAnimationView animationView;

    /**
     * One of three LottieAnimationView fields, filled from bindings[30]
     * (R.id.attention_collection_view).
     */
    @NonNull
    public final LottieAnimationView animationOverlay;

    @NonNull
    public final RelativeLayout topContainer;

    @NonNull
    public final RelativeLayout bottomContainer;

    /**
     * The only EditText, filled from bindings[32] (R.id.barrage_input_et).
     */
    @NonNull
    public final EditText inputText;

    /**
     * Typed as plain View, so any view class at bindings[6] (R.id.bottom_shadow_view) passes the
     * cast.
     */
    @NonNull
    public final View separatorView;

    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final RelativeLayout leftContainer;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView captionText;

    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final TextView countText;

    /**
     * A LinearLayout filled from bindings[39] (R.id.favorite_from_tv); bottomInfoLayout is the
     * other LinearLayout.
     */
    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final RelativeLayout controlsContainer;

    /**
     * The third LottieAnimationView, filled from bindings[29] (R.id.like_action_view).
     */
    @NonNull
    public final LottieAnimationView loadingAnimation;

    @NonNull
    public final RelativeLayout progressContainer;

    /**
     * Filled from bindings[3] (R.id.picture_loading_pc).
     */
    @NonNull
    public final ProgressCircle progressCircle;

    @NonNull
    public final RelativeLayout overlayContainer;

    @NonNull
    public final ImageView shareIcon;

    @NonNull
    public final RelativeLayout menuContainer;

    @NonNull
    public final ImageView backIcon;

    @NonNull
    public final RelativeLayout toolbarContainer;

    @NonNull
    public final ImageView closeIcon;

    /**
     * Filled from bindings[16] (R.id.simple_video_progressbar); progressSeekBar is the other
     * SeekBar, so the two must not be swapped in the argument list.
     */
    @NonNull
    public final SeekBar volumeSeekBar;

    @NonNull
    public final ImageView playIcon;

    /**
     * Filled from bindings[2] (R.id.target_picture_detail_iv).
     */
    @NonNull
    public final SubsamplingScaleImageView imageViewer;

    /**
     * Filled from bindings[1] (R.id.target_picture_iv), the lowest mapped slot.
     */
    @NonNull
    public final ImageView zoomIcon;

    @NonNull
    public final LinearLayout bottomInfoLayout;

    @NonNull
    public final RelativeLayout footerContainer;

    @NonNull
    public final RelativeLayout headerContainer;

    /**
     * Filled from bindings[41] (R.id.video_debug_info_tv), the highest slot.
     */
    @NonNull
    public final TextView pageText;

    /**
     * Filled from bindings[14] (R.id.video_desc_container).
     */
    @NonNull
    public final AutoFitScrollView scrollContainer;

    /**
     * Filled from bindings[15] (R.id.video_desc_tv).
     */
    @NonNull
    public final SpannableFoldTextView foldableText;

    @NonNull
    public final ImageView expandIcon;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView labelText;

    /**
     * Filled from bindings[12] (R.id.video_procress_view).
     */
    @NonNull
    public final SeekBar progressSeekBar;

    /**
     * The last argument, filled from bindings[13] (R.id.video_trigger_btn).
     */
    @NonNull
    public final ImageView moreIcon;

    /**
     * There are 41 positional parameters with repeated types (ten RelativeLayout, nine ImageView,
     * nine TextView, three LottieAnimationView, two SeekBar, two LinearLayout). An argument moved
     * by one position can still compile and bind the wrong view, so callers must keep this exact
     * order.
     */
    public MediaViewerBinding(Object bindingComponent, View root, int localFieldCount,
                                @NonNull LottieAnimationView animationView, @NonNull LottieAnimationView animationOverlay, @NonNull RelativeLayout topContainer, @NonNull RelativeLayout bottomContainer, @NonNull EditText inputText, @NonNull View separatorView, @NonNull ImageView leftIcon, @NonNull RelativeLayout leftContainer, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView captionText, @NonNull ImageView rightIcon, @NonNull TextView countText, @NonNull LinearLayout infoLayout, @NonNull TextView timeText, @NonNull TextView durationText, @NonNull RelativeLayout controlsContainer, @NonNull LottieAnimationView loadingAnimation, @NonNull RelativeLayout progressContainer, @NonNull ProgressCircle progressCircle, @NonNull RelativeLayout overlayContainer, @NonNull ImageView shareIcon, @NonNull RelativeLayout menuContainer, @NonNull ImageView backIcon, @NonNull RelativeLayout toolbarContainer, @NonNull ImageView closeIcon, @NonNull SeekBar volumeSeekBar, @NonNull ImageView playIcon, @NonNull SubsamplingScaleImageView imageViewer, @NonNull ImageView zoomIcon, @NonNull LinearLayout bottomInfoLayout, @NonNull RelativeLayout footerContainer, @NonNull RelativeLayout headerContainer, @NonNull TextView pageText, @NonNull AutoFitScrollView scrollContainer, @NonNull SpannableFoldTextView foldableText, @NonNull ImageView expandIcon, @NonNull TextView hintText, @NonNull TextView labelText, @NonNull SeekBar progressSeekBar, @NonNull ImageView moreIcon) {
        // The base setup runs before any field is assigned, so code reached from it would still
        // see these fields null.
        super(bindingComponent, root, localFieldCount);
        this.animationView = animationView;
        this.animationOverlay = animationOverlay;
        this.topContainer = topContainer;
        this.bottomContainer = bottomContainer;
        this.inputText = inputText;
        this.separatorView = separatorView;
        this.leftIcon = leftIcon;
        this.leftContainer = leftContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.captionText = captionText;
        this.rightIcon = rightIcon;
        this.countText = countText;
        this.infoLayout = infoLayout;
        this.timeText = timeText;
        this.durationText = durationText;
        this.controlsContainer = controlsContainer;
        this.loadingAnimation = loadingAnimation;
        this.progressContainer = progressContainer;
        this.progressCircle = progressCircle;
        this.overlayContainer = overlayContainer;
        this.shareIcon = shareIcon;
        this.menuContainer = menuContainer;
        this.backIcon = backIcon;
        this.toolbarContainer = toolbarContainer;
        this.closeIcon = closeIcon;
        this.volumeSeekBar = volumeSeekBar;
        this.playIcon = playIcon;
        this.imageViewer = imageViewer;
        this.zoomIcon = zoomIcon;
        this.bottomInfoLayout = bottomInfoLayout;
        this.footerContainer = footerContainer;
        this.headerContainer = headerContainer;
        this.pageText = pageText;
        this.scrollContainer = scrollContainer;
        this.foldableText = foldableText;
        this.expandIcon = expandIcon;
        this.hintText = hintText;
        this.labelText = labelText;
        this.progressSeekBar = progressSeekBar;
        this.moreIcon = moreIcon;
    }
}
