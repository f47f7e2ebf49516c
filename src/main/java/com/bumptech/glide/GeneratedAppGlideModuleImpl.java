package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.glide.ImageGlideModule;
import app.glide.ImageRequestManager;

/**
 * Written by hand in place of the class Glide's annotation processor generates: Glide looks this
 * class up by name when it starts, applies the app's ImageGlideModule and builds every
 * RequestManager as an ImageRequestManager (which GlideRequests.with relies on).
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ImageGlideModule appGlideModule;

    /**
     * Glide looks this class up by name and calls this Context constructor, so the signature must
     * stay even though the context is unused.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new ImageGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // No manifest-declared module is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Every RequestManager Glide builds comes from this factory, so each one is an
        // ImageRequestManager.
        return ImageRequestManager::new;
    }
}
