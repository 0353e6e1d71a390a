package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * Stand-in for DSBridge's WebView, which joins native objects and the page's JS handlers through
 * a script of its own that pages load. That script is not in this build, so no page can reach the
 * native objects and no JS handler can answer: the view is a plain WebView, a call to a JS
 * handler is logged and gets no answer (the callers go on without one), and the native objects
 * are not handed to the page.
 */
public class DWebView extends WebView {
    private static final String TAG = "DWebView";

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addJavascriptObject(Object object, String namespace) {
        Log.d(TAG, "not handed to the page: " + object.getClass().getName());
    }

    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        Log.d(TAG, "no JS handler answers " + method + Arrays.toString(args));
    }

    public <T> void callHandler(String method, OnReturnValue<T> handler) {
        callHandler(method, new Object[0], handler);
    }
}
