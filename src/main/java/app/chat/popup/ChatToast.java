/*
 * Shows a centred custom toast with an icon and a text tip, loaded from the application held by
 * ImManager. The two preset methods resolve a string resource and pass it with their icon to
 * showToast. Each call to showToast first cancels the last toast kept in the static field, so only
 * the newest stays on screen.
 */
package app.chat.popup;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galravan.photonim.imbase.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import app.im.helper.ImManager;

public class ChatToast {

    /**
     * The last toast shown, shared by all callers; showToast replaces it on every call.
     */
    public static Toast toast;

    /**
     * 语音消息时长过短警告
     */
    public static void showTimeShortWarning() {
        Resources resources = ImManager.getInstance().getApplication().getResources();
        String tip = resources.getString(R.string.chat_toast_time_short);

        showToast(R.drawable.chat_toast_warn, tip);
    }

    /**
     * 语音消息提示
     */
    public static void showVoiceWarning() {
        Resources resources = ImManager.getInstance().getApplication().getResources();
        String tip = resources.getString(R.string.chat_toast_voice);

        showToast(R.drawable.chat_toast_voice, tip);
    }

    public static void showToast(int iconId, String tip) {
        // Cancels the previous toast so that repeated calls do not queue up behind each other.
        if (toast != null) {
            toast.cancel();
        }

        // A new Toast and view are built on each call, using the application context rather than
        // an activity.
        toast = new Toast(ImManager.getInstance().getApplication());
        View view = View.inflate(ImManager.getInstance().getApplication(), R.layout.chat_toast, null);
        ImageView ivTip = view.findViewById(R.id.ivTip);
        ivTip.setImageResource(iconId);
        TextView tvTip = view.findViewById(R.id.tvTip);
        tvTip.setText(tip);

        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        Toast shown = toast;
        shown.show();
        VdsAgent.showToast(shown);
    }
}
