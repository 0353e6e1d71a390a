/*
 * Every call forwards to the one HandSomeGlideModule made in the constructor. Component
 * registration is the one place where the OkHttp integration also takes part. The excluded-module
 * set is empty.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.zenmerex.adventive.HandSomeGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's GlideModule: Glide finds this class
 * by name, applies HandSomeGlideModule after the OkHttp integration's module, and makes its request
 * managers through GeneratedRequestManagerFactory.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final HandSomeGlideModule appGlideModule;

    /**
     * The context is not used; the app module is built without arguments.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new HandSomeGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
        // The app module registers second, so a component it replaces or prepends in the registry
        // takes the place of the one the OkHttp module put there.
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // No module class is left out.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        // A new factory on each call.
        return new GeneratedRequestManagerFactory();
    }
}
