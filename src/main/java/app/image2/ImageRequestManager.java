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

import java.io.File;

/**
 * Manager whose builders are ImageRequestBuilder, so loads started here return the app's builder
 * type.
 */
public class ImageRequestManager extends d.f.a.j_2 {

    public ImageRequestManager(@NonNull d.f.a.c_2 glide, @NonNull d.f.a.p.h_2 lifecycle, @NonNull d.f.a.p.l_2 treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public <ResourceType> ImageRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // The casts in the methods below hold only if the parent creates its builders through this
        // method.
        return new ImageRequestBuilder<>(a, this, resourceClass, b);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Bitmap> b() {
        return (ImageRequestBuilder<Bitmap>) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> c() {
        return (ImageRequestBuilder<Drawable>) super.c();
    }

    @NonNull
    @CheckResult
    public ImageRequestBuilder<Drawable> loadResourceId(@DrawableRes @Nullable @RawRes Integer resourceId) {
        // loadResourceId and loadFile are new names for m and g with the narrowed return type;
        // they are not overrides.
        return (ImageRequestBuilder<Drawable>) super.m(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> n(@Nullable Object model) {
        return (ImageRequestBuilder<Drawable>) super.n(model);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> l(@Nullable Uri uri) {
        return (ImageRequestBuilder<Drawable>) super.l(uri);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<Drawable> o(@Nullable String string) {
        return (ImageRequestBuilder<Drawable>) super.o(string);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<File> h() {
        return (ImageRequestBuilder<File>) super.h();
    }

    @NonNull
    @CheckResult
    public ImageRequestBuilder<File> loadFile(@Nullable Object model) {
        return (ImageRequestBuilder<File>) super.g(model);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageRequestBuilder<d.f.a.o.r.h.c_2> d() {
        return (ImageRequestBuilder<d.f.a.o.r.h.c_2>) super.d();
    }

    // Plain request options are wrapped in the app's own options type first
    @Override
    public void t(@NonNull d.f.a.s.h_2 options) {
        // Options that are already a PageConfig are passed on as they are, so they are never
        // wrapped twice.
        if (options instanceof PageConfig) {
            super.t(options);
        } else {
            super.t(new PageConfig().a(options));
        }
    }
}
