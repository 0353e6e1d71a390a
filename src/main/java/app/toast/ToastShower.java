/*
 * Abstract base for one shared toast. enable stores the app context, which the constructor
 * requires. The static entry points lazily create a CustomToast as instance and call its showView.
 * postShow shows at once on the main thread or posts a message to a main-looper handler, whose
 * what codes route back to the static show methods. Subclasses supply showView, and initToast
 * builds a short-duration Toast.
 */
package app.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.galravan.mdlog.MDLog;

import app.util.AppContextHolder;

public abstract class ToastShower {

    /**
     * Created lazily by showInternal, showWithDefaults and showNow on first use.
     */
    public static ToastShower instance = null;

    public Toast toast = null;
    @Nullable
    public TextView textView = null;

    public static Context appContext;
    /**
     * The what codes are three consecutive values (1365, 1366, 1367); only their being distinct
     * matters to handleMessage.
     */
    private static final int WHAT_SHOW_WITH_DURATION = 1365;
    private static final int WHAT_SHOW_SIMPLE = WHAT_SHOW_WITH_DURATION + 1;
    private static final int WHAT_SHOW_ASYNC = WHAT_SHOW_SIMPLE + 1;

    /**
     * Bound to the main looper, so queued shows run on the UI thread; postShow sends only
     * WHAT_SHOW_WITH_DURATION.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_SHOW_WITH_DURATION) {
                showWithDuration((CharSequence) msg.obj, msg.arg1);
            } else if (msg.what == WHAT_SHOW_SIMPLE) {
                showSimple((CharSequence) msg.obj);
            } else if (msg.what == WHAT_SHOW_ASYNC) {
                showAsync((CharSequence) msg.obj, msg.arg1);
            }
        }
    };

    /**
     * enable must run first, or construction throws.
     */
    public ToastShower() {
        if (appContext == null) {
            throw new RuntimeException("Showner not been activated. You must call 'doEnable(Context c)' method before");
        }
        initToast();
    }

    public static void showWithDuration(CharSequence text, int duration) {
        showInternal(text, duration);
    }

    public static void showSimple(CharSequence text) {
        showWithDefaults(text);
    }

    public static void showAsync(CharSequence text, int duration) {
        showNow(text, duration);
    }

    public static void enable(Context context) {
        ToastShower.appContext = context;
    }

    /**
     * Null or empty text is ignored, and any Throwable is logged under "commonutil". The duration
     * is read before showView and restored afterwards onto whatever Toast the instance holds by
     * then, which showView may have replaced.
     */
    public static void showInternal(CharSequence text, int longDuration) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        try {
            if (null == instance) {
                // 初始化Toast
                instance = CustomToast.create();
            }
            int du = instance.getDuration();
            instance.showView(text, false, longDuration);
            instance.setDuration(du);
        } catch (Throwable e) {
            MDLog.printErrStackTrace("commonutil", e);
        }
    }

    public int getDuration() {
        return toast.getDuration();
    }

    public  void initToast() {
        toast = new Toast(appContext);
        toast.setDuration(Toast.LENGTH_SHORT);

    }

    public void setDuration(int du) {
        toast.setDuration(du);
    }

    public static void showWithDefaults(CharSequence text) {
        if (null == instance) {
            // 初始化Toast
            instance = CustomToast.create();
        }
        instance.showMessage(text);
    }

    public void showMessage(CharSequence text) {
        showMessageWithFlag(text, false);
    }

    /**
     * Shows with LENGTH_SHORT and false regardless of the flag.
     */
    public void showMessageWithFlag(CharSequence text, boolean longDuration) {
        showView(text, false, Toast.LENGTH_SHORT);
    }


    public abstract void showView(CharSequence text, boolean longDuration, int duration);

    /**
     * Same steps as showInternal but with no empty-text check or catch, so failures reach the
     * caller.
     */
    public static void showNow(CharSequence text, int longDuration) {
        if (null == instance) {
            // 初始化Toast
            instance = CustomToast.create();
        }
        int du = instance.getDuration();
        instance.showView(text, false, longDuration);
        instance.setDuration(du);

    }


    public static void show(CharSequence text) {
        showWithFlag(text, false);
    }

    /**
     * The flag reaches postShow as forceShow, which bypasses the foreground check.
     */
    public static void showWithFlag(CharSequence text, boolean longDuration) {
        postShow(text, Toast.LENGTH_SHORT, longDuration);
    }

    /**
     * 处理当前线程
     */
    public static void postShow(CharSequence msg, int duration, boolean forceShow) {

        // When the app is in the background and not forced, nothing is shown. Off the main thread,
        // the text goes in obj and the duration in arg1.
        if (forceShow || AppContextHolder.isAppForeground()) {
            if (AppContextHolder.isMainThread()) {
                showInternal(msg, duration);
            } else {
                Message m = Message.obtain();
                m.what = WHAT_SHOW_WITH_DURATION;
                m.obj = msg;
                m.arg1 = duration;
                handler.sendMessage(m);
            }
        }
    }
}
