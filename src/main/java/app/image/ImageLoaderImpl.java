package app.image;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.galravan.photonim.imbase.R;

import d.f.a.c_2;
import d.f.a.o.p.b0.f_2;
import d.f.a.o.q.g_2;
import d.f.a.o.q.j_2;
import d.f.a.o.r.d.z;
import d.f.a.s.h_2;
import app.util.NetworkUtils;
import app.util.ResourceUtils;
import app.im.helper.ImManager;
import app.network.Http;

/**
 * Every load first returns early when the context is null or is a finishing or destroyed Activity,
 * so no request is started for a dead screen.
 */
public class ImageLoaderImpl implements ImageLoader {

    public ImageLoaderImpl() {
        f_2 calculator = new f_2(ImManager.getInstance().getApplication());
    }

    @Override
    public void loadUri(Context context, Uri uri, int defaultIcon, ImageView imageView) {
        if (isContextDestroyed(context)) return;

        c_2.t(context)
                .l(uri)
                .M0()
                .c()
                .T(defaultIcon)
                .x0(imageView);
    }

    @Override
    public void loadRoundedCorners(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        if (isContextDestroyed(context)) return;

        h_2 options = new h_2()
                .T(defaultIcon)
                .g(d.f.a.o.p.j_2.d_4)
                .e0(new z(ResourceUtils.getDimensionPixelSize2(R.dimen.dp_20)))
                .i(defaultIcon);
        c_2.t(context)
                .o(iconUrl)
                .d()
                .a(options)
                .x0(imageView);
    }

    @Override
    public void loadUrl(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        if (isContextDestroyed(context)) return;

        c_2.t(context)
                .o(iconUrl)
                .c()
                .T(defaultIcon)
                .x0(imageView);
    }

    @Override
    public void loadWithHeaders(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        if (isContextDestroyed(context)) return;

        // The image request carries the user agent, network type, session cookie and uuid taken
        // from Http.instance. The cookie is sent as "api_session=" followed by the session value.
        j_2.a builder = new j_2.a();
        builder.b("User-Agent", Http.instance.getUserAgent());
        builder.b("Net", NetworkUtils.getNetworkType());
        builder.b("Cookie", "api_session=" + Http.instance.getApiSession());
        builder.b("Uuid", Http.instance.getUuid());

        j_2 headers = builder.c();
        g_2 glideUrl = new g_2(iconUrl, headers);
        c_2.t(context)
                .n(glideUrl)
                .c()
                .T(defaultIcon)
                .x0(imageView);
    }

    public final boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        // Non-Activity contexts, such as the application context, are never treated as destroyed.
        if (context instanceof Activity) {
            d.u.a.f_2.b("---isActivityDestroy---");
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17 on, so older devices rely on isFinishing alone.
            return activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
        return false;
    }
}
