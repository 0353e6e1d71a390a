/*
 * Shows a toast centred with a custom layout: create builds the instance and its Toast, and
 * showView inflates view_toast_custom, sets the text and duration, shows it, and passes it to
 * VdsAgent.
 */
package app.toast;

import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galravan.mmutil.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import app.util.DeviceInfo;

public class CustomToast extends ToastShower {
    public static CustomToast create() {
        CustomToast ctl = new CustomToast();
        ctl.initToast();
        return ctl;
    }

    @Override
    public void initToast() {
        super.initToast();
        // Centred, with an x offset of -1.
        toast.setGravity(Gravity.CENTER, -1, 0);
    }

    @Override
    public void showView(CharSequence text, boolean longDuration, int duration) {
        // A fresh Toast is built when longDuration is true, on P or later, on O or later for ROMs
        // or vendors flagged by DeviceInfo, or on flagged devices; otherwise the existing Toast is
        // reused.
        if (longDuration || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (DeviceInfo.isOreoToastQuirkRom() || DeviceInfo.isOreoToastQuirkVendor())) || DeviceInfo.isToastQuirkDevice()) {
            initToast();
        }
        // A new layout is inflated on every call, so textView always refers to the view just set.
        View layout = LayoutInflater.from(appContext).inflate(R.layout.view_toast_custom, null);
        textView = layout.findViewById(R.id.tv_common_custom);
        toast.setView(layout);

        if (textView != null)
            textView.setText(text);
        // The duration given, LENGTH_SHORT or LENGTH_LONG.
        toast.setDuration(duration);
        Toast tmpFinal = toast;
        tmpFinal.show();
        VdsAgent.showToast(tmpFinal);
    }
}
