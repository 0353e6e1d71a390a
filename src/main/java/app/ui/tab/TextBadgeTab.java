/*
 * A tab that shows a title, a hint bubble and a dot, all inflated from one layout, and that scales
 * and bolds the title as the tab becomes selected. hintText and dotVisible may be set before
 * createTabView runs. Their setters store the value, and createTabView applies it to the views it
 * inflates. Two flags track the typeface last set, so applySelectionOffset changes the weight
 * mainly when the offset crosses 0.3.
 */
package app.ui.tab;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.CustomTabLayout;
import com.google.android.material.tabs.ScaleLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenmerex.base.BaseTabOptionFragment;
import com.zenmerex.base.R;

import app.util.AppContextHolder;

public class TextBadgeTab extends TabItem {
    @Nullable
    public CharSequence title;
    @Nullable
    public CharSequence hintText;
    /**
     * Read in pixels from the dp_16 dimension when the tab is built, so AppContextHolder must
     * already hold a context. createTabView applies it as pixels, not sp.
     */
    public int textSize = (int) AppContextHolder.getContext().getResources().getDimension(R.dimen.dp_16);
    public boolean dotVisible = false;

    /**
     * These record which weight was set last, so setTypeface is skipped while the offset stays on
     * the bold side.
     */
    public boolean boldApplied = false;
    public boolean unboldApplied = false;

    @Nullable
    public ScaleLayout scaleLayout;
    @Nullable
    public TextView titleView;
    @Nullable
    public TextView hintView;
    @Nullable
    public View dotView;

    public TextBadgeTab(@Nullable CharSequence title, @NonNull Class<? extends BaseTabOptionFragment> fragmentClass, @Nullable Bundle fragmentArgs, boolean reuseFragment) {
        super(fragmentClass, fragmentArgs, reuseFragment, title);
        this.title = title;
    }

    @NonNull
    @Override
    public View createTabView(@NonNull CustomTabLayout tabLayout) {
        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        View customTabView = inflater.inflate(R.layout.layout_text_dot_tab, tabLayout, false);

        scaleLayout = customTabView.findViewById(R.id.tab_title_scale_layout);
        titleView = customTabView.findViewById(R.id.tab_title);
        // Colours come from the tab layout before the size and text are set.
        applyTextColors(titleView, tabLayout);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setText(title);
        hintView = customTabView.findViewById(R.id.tab_hint);
        hintView.setBackgroundResource(R.drawable.bg_main_moments_tab_bubble);
        dotView = customTabView.findViewById(R.id.tab_dot);
        // These reapply values that may have been stored before the views existed.
        setHintText(hintText);
        setDotVisible(dotVisible);
        return customTabView;
    }

    @Override
    public void applySelectionOffset(@NonNull CustomTabLayout tabLayout,
                              @NonNull View customTabView, float offset) {
        if (tabLayout.isScaleEnabled() && scaleLayout != null) {
            // Offset 0 gives scale 1.0, offset 0.5 gives 1.1 and offset 1 gives 1.2.
            float scale = 1f + offset * 0.2f;
            scaleLayout.setScale(scale, scale);
        }

        if (tabLayout.isScaleEnabled() && titleView != null) {
            // Bold is set when the offset passes 0.3 and bold is not recorded yet; a null typeface
            // also forces the call.
            if ((titleView.getTypeface() == null || !boldApplied) && offset > 0.3) {
                titleView.setTypeface(null, Typeface.BOLD);
                boldApplied = true;
                unboldApplied = false;
            }
            // At 0.3 or below, the title goes back to normal weight and the bold flag clears, so
            // the next move above 0.3 makes it bold again.
            if ((titleView.getTypeface() == null || !unboldApplied) && offset <= 0.3) {
                titleView.setTypeface(null, Typeface.NORMAL);
                boldApplied = false;
            }
        }
    }

    @Nullable
    public TextView getTitleView() {
        return titleView;
    }

    public void setDotVisible(boolean visible) {
        dotVisible = visible;
        // Before createTabView runs, only the flag is stored.
        if (dotView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            dotView.setVisibility(visibility);
            // VdsAgent is told of each visibility change along with the view.
            VdsAgent.onSetViewVisibility(dotView, visibility);
        }
    }

    /**
     * Non-empty text shows the bubble. Null or empty text clears it and hides it with GONE, so it
     * takes no space.
     */
    public void setHintText(@Nullable CharSequence text) {
        hintText = text;
        if (hintView != null) {
            if (!TextUtils.isEmpty(text)) {
                hintView.setText(text);
                hintView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(hintView, View.VISIBLE);
            } else {
                hintView.setText("");
                hintView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(hintView, View.GONE);
            }
        }
    }
}
