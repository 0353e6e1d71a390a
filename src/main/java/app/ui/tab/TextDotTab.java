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

/**
 * Tab with a title, a hint bubble, a dot and a count. hintText and dotVisible may be set before createTabView
 * runs, and createTabView applies them to the views it inflates.
 */
public class TextDotTab extends TabItem {
    @Nullable
    public CharSequence title;
    @Nullable
    public CharSequence hintText;
    /**
     * createTabView applies this in pixels, not sp.
     */
    public int textSize = 18;
    public boolean dotVisible = false;

    @Nullable
    public ScaleLayout scaleLayout;
    @Nullable
    public TextView titleView;
    @Nullable
    public TextView hintView;
    @Nullable
    public View dotView;
    public TextView countView;

    public TextDotTab(@Nullable CharSequence title,
                      @NonNull Class<? extends BaseTabOptionFragment> fragmentClass, @Nullable Bundle fragmentArgs, boolean reuseFragment) {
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
        applyTextColors(titleView, tabLayout);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setText(title);
        hintView = customTabView.findViewById(R.id.tab_hint);
        hintView.setBackgroundResource(R.drawable.bg_main_moments_tab_bubble);
        dotView = customTabView.findViewById(R.id.tab_dot);
        countView = customTabView.findViewById(R.id.tv_count);
        // Reapplies values that were set before the views existed.
        setHintText(hintText);
        setDotVisible(dotVisible);
        return customTabView;
    }

    @Override
    public void applySelectionOffset(@NonNull CustomTabLayout tabLayout,
                              @NonNull View customTabView, float offset) {
        if (tabLayout.isScaleEnabled() && scaleLayout != null) {
            // Offset 0 gives scale 1.0 and offset 1 gives 1.1. Both steps run only when
            // tabLayout.isScaleEnabled() returns true.
            float scale = 1f + offset * 0.1f;
            scaleLayout.setScale(scale, scale);
        }
        if (tabLayout.isScaleEnabled() && titleView != null) {
            // The title turns bold once offset passes 0.3.
            titleView.setTypeface(null, offset > 0.3 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    public void resetScale(@NonNull CustomTabLayout tabLayout) {
        // Offset 0 gives scale 1 and normal weight; nothing changes when tabLayout.isScaleEnabled() returns
        // false.
        applySelectionOffset(tabLayout, scaleLayout, 0);
    }

    /**
     * count must not be null and createTabView must have run, since countView has no null check. An empty
     * string hides the count.
     */
    public void setCount(String count) {
        int visibility = count.isEmpty() ? View.GONE : View.VISIBLE;
        countView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(countView, visibility);
        countView.setText(count);
    }

    public void setDotVisible(boolean visible) {
        dotVisible = visible;
        // Before createTabView runs, only the flag is stored.
        if (dotView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            dotView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(dotView, visibility);
        }
    }

    public void setHintText(@Nullable CharSequence text) {
        hintText = text;
        if (hintView != null) {
            // Null or empty text hides the bubble and clears its text.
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
