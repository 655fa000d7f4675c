/*
 * Builds ActiveProfileLanguage objects for Dagger from two providers, one for a
 * WatchProfileRepository and one for AppPreferences. create wraps the providers, get resolves both
 * of them on every call, and newInstance runs the constructor directly.
 */
package com.norteren.doevstream.tv.ui.profile;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;

import dagger.internal.Provider;

public final class ActiveProfileLanguage_Factory implements Provider {
    private final Provider watchProfileRepositoryProvider;

    private final Provider appPreferencesProvider;

    private ActiveProfileLanguage_Factory(Provider watchProfileRepositoryProvider,
            Provider appPreferencesProvider) {
        this.watchProfileRepositoryProvider = watchProfileRepositoryProvider;
        this.appPreferencesProvider = appPreferencesProvider;
    }

    @Override
    public ActiveProfileLanguage get() {
        // Both providers are asked again on each call and their raw results are cast without
        // checks, so a provider bound to the wrong type throws ClassCastException here. Whether
        // repeated calls share instances depends on how those providers are scoped.
        return newInstance((WatchProfileRepository) watchProfileRepositoryProvider.get(), (AppPreferences) appPreferencesProvider.get());
    }

    public static ActiveProfileLanguage_Factory create(
            Provider watchProfileRepositoryProvider,
            Provider appPreferencesProvider) {
        return new ActiveProfileLanguage_Factory(watchProfileRepositoryProvider, appPreferencesProvider);
    }

    public static ActiveProfileLanguage newInstance(WatchProfileRepository watchProfileRepository,
            AppPreferences appPreferences) {
        return new ActiveProfileLanguage(watchProfileRepository, appPreferences);
    }
}
