/*
 * Builds UpdateViewModel instances for Dagger from three providers: one for a Context, one for an
 * UpdateStore and one for an ApkUpdater. create wraps all three, and each get fetches one value
 * from every provider and passes them to newInstance, which calls the constructor.
 */
package com.norteren.doevstream.feature.updater;

import android.content.Context;

import dagger.internal.Provider;

public final class UpdateViewModel_Factory implements Provider {
    private final Provider contextProvider;

    private final Provider storeProvider;

    private final Provider updaterProvider;

    private UpdateViewModel_Factory(Provider contextProvider,
            Provider storeProvider, Provider updaterProvider) {
        this.contextProvider = contextProvider;
        this.storeProvider = storeProvider;
        this.updaterProvider = updaterProvider;
    }

    @Override
    public UpdateViewModel get() {
        // The casts assume the providers were given to create in this order, and swapping two of
        // them makes get throw ClassCastException.
        return newInstance((Context) contextProvider.get(), (UpdateStore) storeProvider.get(),
                (ApkUpdater) updaterProvider.get());
    }

    public static UpdateViewModel_Factory create(Provider contextProvider,
            Provider storeProvider, Provider updaterProvider) {
        return new UpdateViewModel_Factory(contextProvider, storeProvider, updaterProvider);
    }

    public static UpdateViewModel newInstance(Context context, UpdateStore store,
            ApkUpdater updater) {
        return new UpdateViewModel(context, store, updater);
    }
}
