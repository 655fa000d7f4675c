/*
 * Builds LegalRepository instances for the Dagger graph from a Context provider and an
 * OkHttpClient provider. Callers obtain the factory through create, and each get asks both
 * providers for a value and passes the two values to newInstance, which calls the constructor
 * directly.
 */
package com.norteren.doevstream.feature.settings.legal;

import android.content.Context;

import okhttp3.OkHttpClient;
import dagger.internal.Provider;

public final class LegalRepository_Factory implements Provider {
    private final Provider contextProvider;

    private final Provider httpProvider;

    private LegalRepository_Factory(Provider contextProvider,
            Provider httpProvider) {
        this.contextProvider = contextProvider;
        this.httpProvider = httpProvider;
    }

    @Override
    public LegalRepository get() {
        // Nothing is cached here, so every call to get builds a new repository.
        return newInstance((Context) contextProvider.get(), (OkHttpClient) httpProvider.get());
    }

    public static LegalRepository_Factory create(Provider contextProvider,
            Provider httpProvider) {
        return new LegalRepository_Factory(contextProvider, httpProvider);
    }

    public static LegalRepository newInstance(Context context, OkHttpClient http) {
        return new LegalRepository(context, http);
    }
}
