/*
 * A title tab built on TextTab that adds a hint bubble, a dot and a count label, all inflated from
 * one layout, and that scales and bolds the title as the tab becomes selected. Each setter stores
 * its value and updates its view only once createTabView has bound that view, so values set
 * earlier are applied when the view is created. An empty count keeps its space with INVISIBLE,
 * while an empty hint and a hidden dot use GONE.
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

import app.util.ResourceUtils;

public class TextHintTab extends TextTab {

    @Nullable
    public CharSequence hintText;
    public int textSize = ResourceUtils.dpToPx(R.dimen.sp_18);
    public boolean dotVisible = false;
    /**
     * Stored by setCountText and applied by createTabView.
     */
    public CharSequence countText;

    @Nullable
    public TextView hintView;
    @Nullable
    public View dotView;
    public TextView countView;

    public TextHintTab(@Nullable CharSequence title, @NonNull Class<? extends BaseTabOptionFragment> fragmentClass, @Nullable Bundle fragmentArgs, int textSize, boolean reuseFragment) {
        super(title, fragmentClass, fragmentArgs, reuseFragment);
        // This runs after the field initializer, so the constructor's value is what createTabView applies, in
        // pixels.
        this.textSize = textSize;
    }

    @NonNull
    @Override
    public View createTabView(@NonNull CustomTabLayout tabLayout) {
        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        View customTabView = inflater.inflate(R.layout.layout_text_dot_tab, tabLayout, false);

        scaleLayout = customTabView.findViewById(R.id.tab_title_scale_layout);
        titleView = customTabView.findViewById(R.id.tab_title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        hintView = customTabView.findViewById(R.id.tab_hint);
        dotView = customTabView.findViewById(R.id.tab_dot);
        countView = customTabView.findViewById(R.id.tv_count);
        // Colours come from the tab layout. setTitle now writes straight to titleView, because
        // titleView was bound just above.
        applyTextColors(titleView, tabLayout);
        setTitle(title);
        // Each setter reapplies a value that may have been stored before the views existed.
        setHintText(hintText);
        setDotVisible(dotVisible);
        setCountText(countText);
        return customTabView;
    }

    @Override
    public void applySelectionOffset(@NonNull CustomTabLayout tabLayout, @NonNull View customTabView, float offset) {
        if (tabLayout.isScaleEnabled() && scaleLayout != null) {
            // Offset 1 gives scale 1.2, and the title turns bold above offset 0.3, both only when
            // tabLayout.isScaleEnabled() returns true.
            float scale = 1f + offset * 0.2f;
            scaleLayout.setScale(scale, scale);
        }
        if (tabLayout.isScaleEnabled() && titleView != null) {
            // The typeface is set on every call, whether or not the weight changes.
            titleView.setTypeface(null, offset > 0.3 ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Before createTabView runs, only the flag is stored. false hides the dot with GONE.
     */
    public void setDotVisible(boolean visible) {
        dotVisible = visible;
        if (dotView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            dotView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(dotView, visibility);
        }
    }

    /**
     * Null or empty text clears the bubble and hides it with GONE; non-empty text shows it.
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


    /**
     * Null or empty text clears the count and hides it with INVISIBLE, so the label keeps its
     * layout space, unlike the hint.
     */
    public void setCountText(CharSequence countText) {
        this.countText = countText;
        if (countView != null) {
            if (!TextUtils.isEmpty(countText)) {
                countView.setText(countText);
                countView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(countView, View.VISIBLE);
            } else {
                countView.setText("");
                countView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(countView, View.INVISIBLE);
            }
        }
    }
}
