/*
 * Builds share requests and routes each one to a platform helper chosen by the request's mode. A
 * request is filled through chained setters, and send() goes through dispatchRequest to
 * launchShare, which picks a live activity and calls dispatchToPlatform, which records the request
 * as pending. The activity is the request's own context if that is an unfinished Activity, or
 * otherwise the visible activity from the IActivityOwner service. Results that arrive later
 * through onActivityResult and onNewIntent are matched against that pending request, and reset
 * clears it and releases the QQ helper.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zenmerex.router.RouteSyntheticsKt;
import com.zenmerex.router.global.IActivityOwner;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.Serializable;

public class ShareManager {

    /**
     * The single instance is created when this holder class is first initialized.
     */
    public static class SingletonHolder {
        public static ShareManager instance = new ShareManager();

        public static ShareManager getInstance() {
            return instance;
        }
    }

    public static ShareManager getInstance() {
        return ShareManager.SingletonHolder.getInstance();
    }

    public volatile static IWBAPI weiboApi;
    /**
     * The request most recently passed to dispatchToPlatform; onActivityResult and onNewIntent
     * read it to reach the callback, and it stays set until reset() or the next dispatch replaces
     * it.
     */
    public ShareRequest pending = null;


    public ShareRequest newRequest(Context context) {
        return new ShareRequest(context);
    }

    /**
     * Nulls the callback and context on the request object itself, not only the field, so any
     * other holder of that request loses the activity and the callback; QqShareHelper.release()
     * runs even when nothing is pending.
     */
    public void reset() {
        if (pending != null) {
            pending.callback = null;
            pending.context = null;
            pending = null;
        }
        QqShareHelper.release();
    }

    /**
     * Mutable request whose setters each return this for chaining; mode picks the helper in
     * dispatchToPlatform and defaults to 1, a QQ branch, and contentType defaults to 100. Being an
     * inner class, it keeps the ShareManager that send() uses.
     */
    public final class ShareRequest implements Serializable {
        public int mode = 1;
        public String title;
        public String qqMiniProgramUsername;
        public String miniProgramPath;
        public String description;
        public String weiboTitle;
        public String webUrl;
        public String miniProgramUsername;
        public String appKey;
        public String icon;
        public String appSecret;
        public String packageName;
        public String qqMiniProgramPath;
        public String miniProgramCover;
        public ShareCallback callback;
        public Context context;
        public int qqMiniProgramType = 0;
        public int miniProgramType;
        public int contentType = 100;
        public String qqMiniProgramCover;
        public int state;

        public ShareRequest(Context context) {
            this.context = context;
        }

        public ShareRequest setMode(int mode) {
            this.mode = mode;
            return this;
        }


        public ShareRequest setTitle(String title) {
            this.title = title;
            return this;
        }

        public ShareRequest setQqMiniProgramCover(String qqMiniProgramCover) {
            this.qqMiniProgramCover = qqMiniProgramCover;
            return this;
        }

        public ShareRequest setQqMiniProgramUsername(String qqMiniProgramUsername) {
            this.qqMiniProgramUsername = qqMiniProgramUsername;
            return this;
        }

        public ShareRequest setMiniProgramPath(String miniProgramPath) {
            this.miniProgramPath = miniProgramPath;
            return this;
        }

        public ShareRequest setDescription(String description) {
            this.description = description;
            return this;
        }

        public ShareRequest setWeiboTitle(String weiboTitle) {
            this.weiboTitle = weiboTitle;
            return this;
        }

        public ShareRequest setMiniProgramUsername(String miniProgramUsername) {
            this.miniProgramUsername = miniProgramUsername;
            return this;
        }

        public ShareRequest setWebUrl(String webUrl) {
            this.webUrl = webUrl;
            return this;
        }

        public ShareRequest setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public ShareRequest setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public ShareRequest setAppSecret(String appSecret) {
            this.appSecret = appSecret;
            return this;
        }

        public ShareRequest setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public ShareRequest setQqMiniProgramPath(String qqMiniProgramPath) {
            this.qqMiniProgramPath = qqMiniProgramPath;
            return this;
        }

        public ShareRequest setMiniProgramType(int miniProgramType) {
            this.miniProgramType = miniProgramType;
            return this;
        }

        public ShareRequest setMiniProgramCover(String miniProgramCover) {
            this.miniProgramCover = miniProgramCover;
            return this;
        }

        public ShareRequest setCallback(ShareCallback callback) {
            this.callback = callback;
            return this;
        }

        public ShareRequest setQqMiniProgramType(int qqMiniProgramType) {
            this.qqMiniProgramType = qqMiniProgramType;
            return this;
        }

        public ShareRequest setState(int state) {
            this.state = state;
            return this;
        }

        public ShareRequest setContentType(int contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Goes through the static dispatchRequest with the enclosing manager, which just calls
         * launchShare on it.
         */
        public void send() {
            dispatchRequest(ShareManager.this, this);
        }
    }

    public static void dispatchRequest(ShareManager impl, ShareRequest req) {
        impl.launchShare(req);
    }

    /**
     * Returns at once for a null request. An unfinished Activity context is used as is, and
     * req.context stays unchanged. Otherwise the visible activity is used and written back to
     * req.context. If no usable activity is found, the request is dropped without calling its
     * callback.
     */
    @SuppressWarnings({"deprecation", "ConstantConditions"})
    public final void launchShare(final ShareRequest req) {
        if (req == null) {
            return;
        }
        ShareCallback cb = req.callback;
        Context ctx = req.context;
        Activity needCallbackReactivity = null;
        if (ctx instanceof Activity) {
            Activity replyActivity = (Activity) ctx;
            if (replyActivity != null && !replyActivity.isFinishing()) {
                dispatchToPlatform(replyActivity, req);
            } else {
                // fall back to the currently visible activity
                needCallbackReactivity = (FragmentActivity) RouteSyntheticsKt.loadServer(this, IActivityOwner.class).curVisibleActivity().get();
                if (needCallbackReactivity != null && !needCallbackReactivity.isFinishing()) {
                    dispatchToPlatform(needCallbackReactivity, req);
                    // Set after dispatch, so helpers run inside dispatchToPlatform still see the
                    // old value in req.context.
                    req.context = needCallbackReactivity;
                }
            }
        } else {
            needCallbackReactivity = (FragmentActivity) RouteSyntheticsKt.loadServer(this, IActivityOwner.class).curVisibleActivity().get();
            if (needCallbackReactivity != null && !needCallbackReactivity.isFinishing()) {
                dispatchToPlatform(needCallbackReactivity, req);
                req.context = needCallbackReactivity;
            }
        }
    }


    /**
     * Acts only while a request is pending; the request code picks the handler, and codes with no
     * case are ignored.
     */
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Any other result code is dropped without notifying the callback.
        if (resultCode == Activity.RESULT_OK) {
            if (pending != null) {
                final ShareCallback cb = pending.callback;
                switch (requestCode) {
                    // results handed to the QQ SDK listener
                    case 10103:
                    case 10104:
                    case 11103:
                        IUiListener qq = QqShareHelper.getUiListener();
                        // The result is forwarded only when the request has a callback and
                        // QqShareHelper supplies a listener; otherwise it is dropped.
                        if (cb != null && qq != null) {
                            Tencent.onActivityResultData(requestCode, resultCode, data, qq);
                        }
                        break;
                    // The callback is told directly; for example, a pending request with mode 6
                    // and contentType 100 yields onIntentResult(6, 100).
                    case 1000:
                        if (cb != null) {
                            // Passes the request's mode and content type as the platform and type
                            // arguments.
                            cb.onIntentResult(pending.mode, pending.contentType);
                        }
                        break;
                }
            }
        }

    }

    /**
     * Passes the new intent to the handler from WeiboShareHelper together with the pending
     * request; nothing happens if either of them is null, as after reset().
     */
    public void onNewIntent(Intent data) {
        WeiboShareHelper.ShareResultHandler handler = WeiboShareHelper.createResultHandler();
        if (handler != null && pending != null) {
            handler.onResult(pending, data);
        }
    }

    /**
     * The assignment comes first, so pending is replaced even when the mode matches no case and
     * nothing is launched; the earlier pending request is dropped without its callback being
     * cleared.
     */
    public final void dispatchToPlatform(Activity activity, ShareRequest req) {
        this.pending = req;
        // Mode 1, the request default, takes the QQ branch.
        switch (req.mode) {
            case 1:
            case 2:
            case 8:
                QqShareHelper.share(activity, req);
                break;
            case 3:
            case 4:
            case 7:
                OtherShareHelper.share(activity, req);
                break;
            case 5:
                WeiboShareHelper.shareViaWeibo(activity, req);
                break;
            case 6:
                ShareLauncher.share(activity, req);
                break;
            default:
                break;
        }
    }

}
