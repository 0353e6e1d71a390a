/*
 * Makes Glide's RequestManager hand out ImageRequestBuilder instances. It does this by overriding
 * as, the point where typed builders are created. asBitmap, asDrawable, asGif, the load overloads
 * and downloadOnly only cast the base result, so they depend on the base building those builders
 * through as. loadResourceId and loadFile add differently named entry points with the same
 * narrowed types. setRequestOptions makes sure the manager's default options are always stored as
 * an ImageRequestOptions.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageRequestManager extends RequestManager {

    /**
     * All arguments go straight to the base manager, which keeps the lifecycle and tree node.
     */
    public ImageRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // glide and context are inherited fields of the base manager. Building the builder here,
        // instead of in each typed method, is what makes the casts elsewhere in this class
        // succeed.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        // The result must be used, as @CheckResult marks: the request only starts once the
        // returned builder is loaded and sent to a target.
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @NonNull
    @CheckResult
    public ImageRequestBuilder<Drawable> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // loadResourceId and loadFile are new names for load(Integer) and download(Object) with the narrowed return type;
        // they are not overrides.
        return (ImageRequestBuilder<Drawable>) super.load(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Object model) {
        // Loads through a Drawable-typed builder, so the result type here is
        // ImageRequestBuilder<Drawable>.
        return (ImageRequestBuilder<Drawable>) super.load(model);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> load(@Nullable String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<File> downloadOnly() {
        // The returned builder produces a File instead of a decoded image.
        return (ImageRequestBuilder<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    public ImageRequestBuilder<File> loadFile(@Nullable Object model) {
        // Calls the base download, which both sets the model and switches to the File result type
        // in one step.
        return (ImageRequestBuilder<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<GifDrawable> asGif() {
        return (ImageRequestBuilder<GifDrawable>) super.asGif();
    }

    // Plain request options are wrapped in the app's own options type first
    @Override
    protected void setRequestOptions(@NonNull RequestOptions options) {
        // Options that are already an ImageRequestOptions are passed on as they are, so they are never
        // wrapped twice.
        if (options instanceof ImageRequestOptions) {
            super.setRequestOptions(options);
        } else {
            // A new ImageRequestOptions is created and the given options are merged into it with
            // apply, and that wrapper is what the base class stores.
            super.setRequestOptions(new ImageRequestOptions().apply(options));
        }
    }
}
