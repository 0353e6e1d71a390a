package com.bigkoo.pickerview.view;

import android.view.View;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

import java.util.List;

/**
 * Stand-in for Android-PickerView's options picker (see BasePickerView), with the one list that
 * the app picks from: it fills the options1 wheel, and the options2 and options3 wheels are
 * hidden.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final PickerOptions options;
    private final WheelView wheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        this.options = options;
        wheel = findWheel("options1");
        for (String other : new String[]{"options2", "options3"}) {
            View view = findWheel(other);
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setPicker(List<T> items) {
        if (wheel != null) {
            wheel.setCyclic(false);
            wheel.setAdapter(new ArrayWheelAdapter<>(items));
            wheel.setCurrentItem(options.option1);
        }
    }

    /** Hands the picked option to the app's listener. */
    public void returnData() {
        if (options.optionsSelectListener != null && wheel != null) {
            options.optionsSelectListener.onOptionsSelect(wheel.getCurrentItem(), 0, 0, clickView);
        }
    }
}
