/*
 * Static helpers that show system text toasts using the context from AppContextHolder. Before
 * showing, patchToastHandler replaces the toast's internal handler below O with a SafeToastHandler
 * wrapping it, which swallows BadTokenException while handling messages. The variants differ in
 * centring, empty-text checks and whether exceptions are caught.
 */
package app.toast;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.reflect.Field;

import app.util.AppContextHolder;

public final class ToastUtils {

    /**
     * 修改 Toast 中 Handler 对象，捕获异常
     */
    public static void patchToastHandler(Toast toast) {
        // From O onward the toast is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        try {
            // Reads the private mTN object, then its mHandler field; if a field is missing or
            // inaccessible, the stack trace is printed and the toast keeps its original handler.
            Field sField_TN = Toast.class.getDeclaredField("mTN");
            sField_TN.setAccessible(true);
            Object tn = sField_TN.get(toast);
            Field sField_TN_Handler = tn.getClass().getDeclaredField("mHandler");
            sField_TN_Handler.setAccessible(true);
            Handler preHandler = (Handler) sField_TN_Handler.get(tn);
            sField_TN_Handler.set(tn, new SafeToastHandler(preHandler));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static class SafeToastHandler extends Handler {
        /**
         * hook Toast 的 Handler 类
         */
        public Handler target;

        public SafeToastHandler(Handler targetHandler) {
            target = targetHandler;
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // Calls the wrapped handler's handleMessage directly. A BadTokenException, raised
                // when the toast's window token is no longer valid, is dropped so it does not
                // propagate.
                target.handleMessage(msg);
            } catch (WindowManager.BadTokenException e) {
                //捕获异常
            }
        }
    }

    /** Callers also show a plain message through these names: a centred toast, errors caught. */
    public static void show(String msg) {
        // show, showShort and showText all route to showToastCatching.
        showToastCatching(msg);
    }

    public static void showShort(String msg) {
        showToastCatching(msg);
    }

    public static void showText(String msg) {
        showToastCatching(msg);
    }

    public static void showToast(String msg) {
        // Unlike showToastCatching, this variant has no try/catch, so exceptions from showing
        // reach the caller.
        if (msg.isEmpty()) {
            return;
        }
        Context ctx = AppContextHolder.getContext();
        Toast toast = Toast.makeText(ctx, null, Toast.LENGTH_SHORT);
        toast.setText(msg);
        toast.setGravity(Gravity.CENTER, 0, 0);
        patchToastHandler(toast);
        toast.show();
		VdsAgent.showToast(toast);
    }

    public static void showToastCatching(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        try {
            Context ctx = AppContextHolder.getContext();
            Toast toast = Toast.makeText(ctx, null, Toast.LENGTH_SHORT);
            toast.setText(msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            patchToastHandler(toast);
            toast.show();
			VdsAgent.showToast(toast);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as showToastCatching, but it keeps the platform's default gravity.
     */
    public static void showToastNoGravity(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        try {
            Context ctx = AppContextHolder.getContext();
            Toast toast = Toast.makeText(ctx, null, Toast.LENGTH_SHORT);
            toast.setText(msg);
            patchToastHandler(toast);
            toast.show();
			VdsAgent.showToast(toast);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
