/*
 * Builds UpdateStore instances for Dagger from a Context provider. create wraps the provider, and
 * each get fetches a Context and passes it to newInstance, which calls the constructor without
 * caching the result.
 */
package com.norteren.doevstream.feature.updater;

import android.content.Context;

import dagger.internal.Provider;

public final class UpdateStore_Factory implements Provider {
    private final Provider contextProvider;

    private UpdateStore_Factory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public UpdateStore get() {
        return newInstance((Context) contextProvider.get());
    }

    public static UpdateStore_Factory create(Provider contextProvider) {
        return new UpdateStore_Factory(contextProvider);
    }

    public static UpdateStore newInstance(Context context) {
        return new UpdateStore(context);
    }
}
