/*
 * Shows a loading indicator: the constructor builds, in code, a 75dp square rounded box centred in
 * this layout and holding a looping Lottie animation. The animation starts playing as soon as the
 * view is created.
 */
package com.zenmerex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;

import app.util.ResourceUtils;

public class MeteorProgressView extends RelativeLayout {

    public MeteorProgressView(Context context) {
        this(context, null);
    }

    public MeteorProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MeteorProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addLoadingView(context);
    }

    public final void addLoadingView(final Context context) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        // Both sides are converted from dp, so the box stays the same physical size on every
        // screen density.
        LayoutParams params = new LayoutParams(ResourceUtils.dpToPx(context, 75.0F), ResourceUtils.dpToPx(context, 75.0F));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setBackground(ResourceUtils.getDrawable(R.drawable.bg_dialog_round_12_grid));
        relativeLayout.setLayoutParams(params);

        LottieAnimationView loadingView = new LottieAnimationView(context);
        // Draws the animation at half scale inside the 75dp box; loop(true) with playAnimation
        // keeps it running with no further calls.
        loadingView.setScale(0.5f);
        loadingView.setAnimation(R.raw.loading_dots_in_yellow);
        loadingView.loop(true);
        loadingView.playAnimation();
        relativeLayout.addView(loadingView);
        addView(relativeLayout);
    }
}
