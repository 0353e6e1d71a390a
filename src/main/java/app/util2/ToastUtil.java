/*
 * Shows short toasts and keeps only the latest one from this class on screen, since showToast
 * cancels the toast kept in a static field before creating the next. showAsync shows immediately
 * when called on the main thread. Otherwise it posts a ToastTask to a main-looper handler, whose
 * run calls back into show. Both branches use the application context from ImManager and ignore
 * the context argument.
 */
package app.util2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import app.im.helper.ImManager;
import app.toast.ToastUtils;

public class ToastUtil {
    /**
     * Last toast created, cancelled by the next showToast call.
     */
    private static Toast toast;
    private static Handler mainHandler;
    private static ToastTask toastTask;

    public static void show(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showAsync(Context context, final String msg) {
        // myLooper is null on threads without a looper, which take the posting branch.
        if (Looper.myLooper() != null && Looper.myLooper().equals(Looper.getMainLooper())) {
            ToastUtil.showToast(ImManager.getInstance().getApplication(), msg);

        } else {
            // Other threads post to the main looper; the handler is created once and reused,
            // and each message gets its own task.
            synchronized (ToastUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                toastTask = new ToastTask();
                toastTask.setContext(ImManager.getInstance().getApplication());
                toastTask.setMessage(msg);
                mainHandler.post(toastTask);
            }
        }
    }

    /**
     * The null context is never used, since showAsync always takes the application context.
     */
    public static void showAsyncNoContext(final String msg) {
        ToastUtil.showAsync(null, msg);
    }


    private static class ToastTask implements Runnable {
        private String message;
        private Context context;

        public void setMessage(String message) {
            this.message = message;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            ToastUtil.show(context, message);
        }
    }

    public static void showToast(Context context, String msg) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(msg);
        ToastUtils.patchToastHandler(toast);
        toast.show();
        VdsAgent.showToast(toast);
    }
}
