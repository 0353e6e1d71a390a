/*
 * Declares the operations that load an image from a URL string or a local Uri into an ImageView,
 * showing a given drawable resource while loading.
 */
package app.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {

    void loadRoundedCorners(Context context, String iconUrl, int defaultIcon, ImageView imageView);

    void loadUrl(Context context, String iconUrl, int defaultIcon, ImageView imageView);

    /**
     * Unlike loadUrl, this variant sends request headers along with the URL.
     */
    void loadWithHeaders(Context context, String iconUrl, int defaultIcon, ImageView imageView);

    void loadUri(Context context, Uri uri, int defaultIcon, ImageView imageView);
}
