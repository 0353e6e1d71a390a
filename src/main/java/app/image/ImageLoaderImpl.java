/*
 * Loads images into ImageViews through Glide, with one method per kind of request (plain URL,
 * local Uri, rounded corners, or URL with headers). Each method first calls isContextDestroyed and
 * returns without loading when it reports true. Otherwise it builds a Glide request on the given
 * context, sets the placeholder and crop, and hands the result to the view.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.galravan.photonim.imbase.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;
import app.util.NetworkUtils;
import app.util.ResourceUtils;
import app.im.helper.ImManager;
import app.network.Http;

public class ImageLoaderImpl implements ImageLoader {

    public ImageLoaderImpl() {
        MemorySizeCalculator.Builder calculator = new MemorySizeCalculator.Builder(ImManager.getInstance().getApplication());
    }

    @Override
    public void loadUri(Context context, Uri uri, int defaultIcon, ImageView imageView) {
        // Glide.with rejects an Activity that has already been destroyed, so returning here avoids
        // that failure. The view keeps whatever it showed before.
        if (isContextDestroyed(context)) return;

        Glide.with(context)
                .load(uri)
                .thumbnail()
                .centerCrop()
                .placeholder(defaultIcon)
                .into(imageView);
    }

    @Override
    public void loadRoundedCorners(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        if (isContextDestroyed(context)) return;

        // The resource id is used both as the placeholder and as the error image.
        // DiskCacheStrategy.ALL caches both the source data and the transformed result. The corner
        // radius comes from the dp_20 dimension, converted to pixels.
        RequestOptions options = new RequestOptions()
                .placeholder(defaultIcon)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCorners(ResourceUtils.getDimensionPixelSize(R.dimen.dp_20)))
                .error(defaultIcon);
        Glide.with(context)
                .load(iconUrl)
                .circleCrop()
                .apply(options)
                .into(imageView);
    }

    @Override
    public void loadUrl(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        if (isContextDestroyed(context)) return;

        Glide.with(context)
                .load(iconUrl)
                .centerCrop()
                .placeholder(defaultIcon)
                .into(imageView);
    }

    @Override
    public void loadWithHeaders(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        if (isContextDestroyed(context)) return;

        // The header values are read when this method runs. Each call therefore sends the current
        // user agent, network type and tokens.
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("User-Agent", Http.instance.getUserAgent());
        builder.addHeader("Net", NetworkUtils.getNetworkType());
        // The device token is sent as the api_session cookie.
        builder.addHeader("Cookie", "api_session=" + Http.instance.getDeviceToken());
        builder.addHeader("Uuid", Http.instance.getUserToken());

        LazyHeaders headers = builder.build();
        // GlideUrl uses the URL string alone as its cache key. A cached image for the same URL
        // from loadUrl can therefore be reused here, whatever the headers.
        GlideUrl glideUrl = new GlideUrl(iconUrl, headers);
        Glide.with(context)
                .load(glideUrl)
                .centerCrop()
                .placeholder(defaultIcon)
                .into(imageView);
    }

    /**
     * Returns true for a null context, and for an Activity that is finishing or destroyed.
     * Activity.isDestroyed exists only from API 17, so older devices check only isFinishing. Any
     * other context, such as the Application, is treated as alive.
     */
    public final boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Logger.d("---isActivityDestroy---");
            Activity activity = (Activity) context;
            return activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
        }
        return false;
    }
}
