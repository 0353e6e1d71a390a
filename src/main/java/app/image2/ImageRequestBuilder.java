/*
 * Narrows the return types of Glide's RequestBuilder so that calls chained on an
 * ImageRequestBuilder keep returning ImageRequestBuilder and the methods of this class stay
 * reachable. Instances come from ImageRequestManager.as, which the manager's typed entry points go
 * through. Most overrides call the base method and cast its result back to this class. That cast
 * only holds while the base returns an object of this runtime class. A few overrides ignore the
 * base result and return this instance instead. getDownloadOnlyRequest copies the current settings
 * into a File-typed builder of the same class.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * Cloneable goes with the clone override below, so a configured builder can be copied as an
 * ImageRequestBuilder and reused as a template for several requests.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * ImageRequestManager.as calls this with the shared Glide instance, the manager itself, the
     * requested result class and the manager's context.
     */
    public ImageRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a builder for another result type from the settings of an existing one; getDownloadOnlyRequest uses it
     * with File as the new type.
     */
    public ImageRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    @CheckResult
    @NonNull
    @Override
    protected ImageRequestBuilder<File> getDownloadOnlyRequest() {
        // The copy constructor keeps every setting made so far and changes only the result type to
        // File. The inherited DOWNLOAD_ONLY_OPTIONS are then applied on top through this class's
        // apply override, so the returned builder is still an ImageRequestBuilder<File>.
        return new ImageRequestBuilder<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // The base call's return value is dropped and this same instance is returned, so the chain
        // continues on the builder that was called.
        super.listener(requestListener);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> addListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // This is an unchecked cast. If the base method ever returned an object of another runtime
        // class, the cast would throw ClassCastException here instead of failing at compile time.
        return (ImageRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> requestOptions) {
        // getDownloadOnlyRequest relies on this override, so that applying the download-only
        // options keeps the File builder's narrowed type.
        return (ImageRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> centerCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> circleCrop() {
        return (ImageRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @CheckResult
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // The copy has its own options, so changing it afterwards leaves the original builder as
        // it was.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> error(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> fitCenter() {
        return (ImageRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        // Like the other load overloads that end in return this, it returns the called instance
        // rather than whatever the base load returned.
        super.load(uri);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> load(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // The id may name either a drawable or a raw resource, as both annotations allow, and it
        // may be null.
        return (ImageRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // The model is passed through as given, so any model type the base load accepts is
        // accepted here, including null.
        super.load(model);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> load(@Nullable String string) {
        super.load(string);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> centerInside() {
        return (ImageRequestBuilder<TranscodeType>) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> dontAnimate() {
        return (ImageRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> dontTransform() {
        return (ImageRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height go to the base unchanged, so any range checks are those of the base
        // class.
        return (ImageRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> placeholder(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (ImageRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> set(@NonNull Option<Y> option, @NonNull Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> signature(@NonNull Key signature) {
        return (ImageRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // The annotation limits the multiplier to 0.0 through 1.0 inclusive.
        return (ImageRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // The base result is ignored here too, and the call returns this instance.
        super.thumbnail(sizeMultiplier);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // The thumbnail builder must produce the same TranscodeType as this one, and null is
        // accepted.
        super.thumbnail(thumbnailRequest);
        return this;
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final ImageRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... thumbnailRequests) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequests);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> transform(@NonNull Transformation<Bitmap>... transformations) {
        // This varargs overload has no @SafeVarargs, unlike the thumbnail overload above, so
        // callers may get a generic-array creation warning.
        return (ImageRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> useAnimationPool(boolean isRequired) {
        return (ImageRequestBuilder<TranscodeType>) super.useAnimationPool(isRequired);
    }
}
