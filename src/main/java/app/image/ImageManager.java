/*
 * Process-wide entry point for image loading. It holds one ImageLoader and forwards every call to
 * it unchanged.
 */
package app.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public class ImageManager {
    /**
     * Set by initLoader when the manager is built. Because it is public, callers can swap in
     * another ImageLoader, which then serves all later calls.
     */
    public ImageLoader loader;

    /**
     * The holder idiom creates INSTANCE when getInstance first touches this class. Class
     * initialization makes that creation happen once.
     */
    public static class InstanceHolder {
        public static ImageManager INSTANCE = new ImageManager();
    }

    public static ImageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final void initLoader() {
        // The ImageLoaderImpl constructor reads the application from ImManager, so ImManager must
        // be ready before the first getInstance call.
        loader = new ImageLoaderImpl();
    }

    private ImageManager() {
        initLoader();
    }

    public void loadRoundedCorners(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        loader.loadRoundedCorners(context, iconUrl, defaultIcon, imageView);
    }

    /**
     * Uses the same loader call as loadRoundedCorners, which applies circleCrop to the request.
     */
    public void loadCircle(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        loader.loadRoundedCorners(context, iconUrl, defaultIcon, imageView);
    }

    public void loadUrl(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        loader.loadUrl(context, iconUrl, defaultIcon, imageView);
    }

    public void loadWithHeaders(Context context, String iconUrl, int defaultIcon, ImageView imageView) {
        loader.loadWithHeaders(context, iconUrl, defaultIcon, imageView);
    }

    public void loadUri(Context context, Uri uri, int defaultIcon, ImageView imageView) {
        loader.loadUri(context, uri, defaultIcon, imageView);
    }

}
