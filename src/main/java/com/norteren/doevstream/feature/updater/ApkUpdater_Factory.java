/*
 * Builds ApkUpdater instances for Dagger from a Context provider. create wraps the provider, and
 * each get fetches a Context and passes it to newInstance, which calls the constructor without
 * caching the result.
 */
package com.norteren.doevstream.feature.updater;

import android.content.Context;

import dagger.internal.Provider;

public final class ApkUpdater_Factory implements Provider {
    private final Provider contextProvider;

    private ApkUpdater_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public ApkUpdater get() {
        return newInstance((Context) contextProvider.get());
    }

    public static ApkUpdater_Factory create(Provider contextProvider) {
        return new ApkUpdater_Factory(contextProvider);
    }

    public static ApkUpdater newInstance(Context context) {
        return new ApkUpdater(context);
    }
}
