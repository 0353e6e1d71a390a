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

import java.io.File;

/**
 * Overrides the parent's chainable methods only to narrow their return type, so a call chain keeps
 * this class and its own methods. It adds no behaviour of its own.
 */
public class ImageRequestBuilder<TranscodeType> extends d.f.a.i_2<TranscodeType> implements Cloneable {

    public ImageRequestBuilder(@NonNull d.f.a.c_2 glide, @NonNull d.f.a.j_2 requestManager, @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Builds a builder for another result type from the settings of an existing one; r0 uses it
     * with File as the new type.
     */
    public ImageRequestBuilder(@NonNull Class<TranscodeType> transcodeClass, @NonNull d.f.a.i_2<?> other) {
        super(transcodeClass, other);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<File> r0() {
        // Returns a new File builder made from this one's settings, not this builder, so callers
        // must use the returned object.
        return new ImageRequestBuilder<>(File.class, this).a(O);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> k0(@Nullable d.f.a.s.g_2<TranscodeType> requestListener) {
        // These overrides ignore whatever super returns and hand back this, so the chain stays on
        // this object.
        super.k0(requestListener);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> z0(@Nullable d.f.a.s.g_2<TranscodeType> requestListener) {
        // The casts in overrides like this one assume super returns this object or another
        // instance of this class; anything else throws ClassCastException.
        return (ImageRequestBuilder<TranscodeType>) super.z0(requestListener);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> a(@NonNull d.f.a.s.a<?> requestOptions) {
        return (ImageRequestBuilder<TranscodeType>) super.a(requestOptions);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> c() {
        return (ImageRequestBuilder<TranscodeType>) super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> d() {
        return (ImageRequestBuilder<TranscodeType>) super.d();
    }

    @CheckResult
    @Override
    public ImageRequestBuilder<TranscodeType> clone() {
        // The cast assumes super.clone() keeps the runtime class, as Object.clone() does.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<TranscodeType> f(@NonNull Class<?> resourceClass) {
        return (ImageRequestBuilder<TranscodeType>) super.f(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public  ImageRequestBuilder<TranscodeType> g(@NonNull d.f.a.o.p.j_2 strategy) {
        return (ImageRequestBuilder<TranscodeType>) super.g(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> h(@NonNull d.f.a.o.r.d.m downsampleStrategy) {
        return (ImageRequestBuilder<TranscodeType>) super.h(downsampleStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> i(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.i(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> j() {
        return (ImageRequestBuilder<TranscodeType>) super.j();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> A0(@Nullable Uri uri) {
        super.A0(uri);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> B0(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.B0(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> C0(@Nullable Object model) {
        super.C0(model);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> D0(@Nullable String string) {
        super.D0(string);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> N() {
        return (ImageRequestBuilder<TranscodeType>) super.N();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> O() {
        return (ImageRequestBuilder<TranscodeType>) super.O();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> P() {
        return (ImageRequestBuilder<TranscodeType>) super.P();
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> S(int width, int height) {
        return (ImageRequestBuilder<TranscodeType>) super.S(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> T(@DrawableRes int resourceId) {
        return (ImageRequestBuilder<TranscodeType>) super.T(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> U(@Nullable Drawable drawable) {
        return (ImageRequestBuilder<TranscodeType>) super.U(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> V(@NonNull d.f.a.g_2 priority) {
        return (ImageRequestBuilder<TranscodeType>) super.V(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> ImageRequestBuilder<TranscodeType> a0(@NonNull d.f.a.o.i_2<Y> option, @NonNull Y value) {
        return (ImageRequestBuilder<TranscodeType>) super.a0(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> b0(@NonNull d.f.a.o.g_2 signature) {
        return (ImageRequestBuilder<TranscodeType>) super.b0(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> c0(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // FloatRange is only checked by lint; a value outside 0 to 1 still reaches super at
        // runtime.
        return (ImageRequestBuilder<TranscodeType>) super.c0(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> d0(boolean skipMemoryCache) {
        return (ImageRequestBuilder<TranscodeType>) super.d0(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> K0(float sizeMultiplier) {
        super.K0(sizeMultiplier);
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> L0(@Nullable d.f.a.i_2<TranscodeType> thumbnailRequest) {
        super.L0(thumbnailRequest);
        return this;
    }

    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final ImageRequestBuilder<TranscodeType> M0(@Nullable d.f.a.i_2<TranscodeType>... thumbnailRequests) {
        // SafeVarargs is allowed only on final, static or private methods, hence final here. A
        // null array or null entries are passed on as given.
        return (ImageRequestBuilder<TranscodeType>) super.M0(thumbnailRequests);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> e0(@NonNull d.f.a.o.n_2<Bitmap> transformation) {
        return (ImageRequestBuilder<TranscodeType>) super.e0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> i0(@NonNull d.f.a.o.n_2<Bitmap>... transformations) {
        // Without SafeVarargs, callers passing generic transformations get an unchecked warning.
        return (ImageRequestBuilder<TranscodeType>) super.i0(transformations);
    }

    @CheckResult
    @NonNull
    @Override
    public ImageRequestBuilder<TranscodeType> j0(boolean isRequired) {
        return (ImageRequestBuilder<TranscodeType>) super.j0(isRequired);
    }
}
