/*
 * Static clipboard helpers: one empties the system clipboard through the application context, and
 * the other reads the first clip item as text. Both catch their own errors, so callers never see
 * an exception, only an empty string or an unchanged clipboard.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.util.AppContextHolder;

public class ClipboardUtils {

    public static void clearClipboard() {
        ClipboardManager clipboard;
        clipboard = (ClipboardManager) AppContextHolder.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        try {
            //获取剪贴板的内容
            clipboard.setPrimaryClip(clipboard.getPrimaryClip());
            // From API 28 on, the clip is overwritten with empty plain text and then cleared with
            // clearPrimaryClip. Older versions fall back to the deprecated setText(null).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                //设置剪贴版内容为任意形式的数据
                //设置文本
                clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ""));
                clipboard.clearPrimaryClip();
            } else {
                clipboard.setText(null);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static String getClipboardText(Context context) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // All four checks must pass before any item is read. For example, a clip with zero
            // items skips straight to returning "".
            if (clipboard != null && clipboard.getPrimaryClip() != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
                // A non-text item has null text, which falls through to "".
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                String clipText = text == null ? "" : text.toString();
                if (!TextUtils.isEmpty(clipText)) {
                    return clipText;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }


}
