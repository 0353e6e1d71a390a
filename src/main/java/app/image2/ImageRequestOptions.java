package app.image2;

import com.bumptech.glide.request.RequestOptions;

/**
 * The request options of the app's Glide API (GlideOptions in what Glide generates):
 * ImageRequestManager wraps every default it is given in one.
 */
public final class ImageRequestOptions extends RequestOptions {
}
