/*
 * Assembles ProfileSelectorViewModel instances for Dagger from ten providers: a Context, watch
 * profiles, app preferences, auth, the TMDB service, ActiveProfileLanguage, and repositories for
 * watch history, my list, watch positions and addons. create stores the providers, get resolves
 * each one, and newInstance passes the results to the constructor. The factory keeps no state
 * besides the providers, so each get builds a new view model.
 */
package com.norteren.doevstream.tv.ui.profile;

import android.content.Context;

import com.norteren.doevstream.core.database.datastore.AppPreferences;
import com.norteren.doevstream.core.database.repository.MyListRepository;
import com.norteren.doevstream.core.database.repository.WatchHistoryRepository;
import com.norteren.doevstream.core.database.repository.WatchPositionRepository;
import com.norteren.doevstream.core.network.api.TmdbService;
import com.norteren.doevstream.core.supabase.AuthRepository;
import com.norteren.doevstream.core.supabase.WatchProfileRepository;
import com.norteren.doevstream.feature.addons.AddonRepository;

import dagger.internal.Provider;

public final class ProfileSelectorViewModel_Factory implements Provider {
    /**
     * Supplies the Context that becomes the view model constructor's first argument.
     */
    private final Provider appContextProvider;

    private final Provider watchProfileRepoProvider;

    private final Provider appPreferencesProvider;

    private final Provider authRepoProvider;

    private final Provider tmdbServiceProvider;

    /**
     * Supplies the same ActiveProfileLanguage type that LocaleViewModel_Factory consumes. Whether
     * both view models share one instance depends on how this provider is scoped.
     */
    private final Provider activeProfileLanguageProvider;

    private final Provider watchHistoryRepoProvider;

    private final Provider myListRepoProvider;

    private final Provider watchPositionRepoProvider;

    private final Provider addonRepoProvider;

    /**
     * Takes the providers in exactly the order the view model constructor expects. create and
     * newInstance repeat that order, so adding a dependency means changing all three lists
     * together.
     */
    private ProfileSelectorViewModel_Factory(Provider appContextProvider,
            Provider watchProfileRepoProvider,
            Provider appPreferencesProvider,
            Provider authRepoProvider, Provider tmdbServiceProvider,
            Provider activeProfileLanguageProvider,
            Provider watchHistoryRepoProvider,
            Provider myListRepoProvider,
            Provider watchPositionRepoProvider,
            Provider addonRepoProvider) {
        this.appContextProvider = appContextProvider;
        this.watchProfileRepoProvider = watchProfileRepoProvider;
        this.appPreferencesProvider = appPreferencesProvider;
        this.authRepoProvider = authRepoProvider;
        this.tmdbServiceProvider = tmdbServiceProvider;
        this.activeProfileLanguageProvider = activeProfileLanguageProvider;
        this.watchHistoryRepoProvider = watchHistoryRepoProvider;
        this.myListRepoProvider = myListRepoProvider;
        this.watchPositionRepoProvider = watchPositionRepoProvider;
        this.addonRepoProvider = addonRepoProvider;
    }

    @Override
    public ProfileSelectorViewModel get() {
        // Resolves the ten providers left to right in parameter order and casts each raw result.
        // If any provider is bound to a different type, the cast throws ClassCastException before
        // the view model is built. If a provider itself throws, the chain stops at that point.
        return newInstance((Context) appContextProvider.get(), (WatchProfileRepository) watchProfileRepoProvider.get(), (AppPreferences) appPreferencesProvider.get(), (AuthRepository) authRepoProvider.get(), (TmdbService) tmdbServiceProvider.get(), (ActiveProfileLanguage) activeProfileLanguageProvider.get(), (WatchHistoryRepository) watchHistoryRepoProvider.get(), (MyListRepository) myListRepoProvider.get(), (WatchPositionRepository) watchPositionRepoProvider.get(), (AddonRepository) addonRepoProvider.get());
    }

    public static ProfileSelectorViewModel_Factory create(
            Provider appContextProvider,
            Provider watchProfileRepoProvider,
            Provider appPreferencesProvider,
            Provider authRepoProvider, Provider tmdbServiceProvider,
            Provider activeProfileLanguageProvider,
            Provider watchHistoryRepoProvider,
            Provider myListRepoProvider,
            Provider watchPositionRepoProvider,
            Provider addonRepoProvider) {
        // Passes the providers on in the same order they arrive. Because the parameters are raw
        // Provider types, swapping two of them still compiles and only fails at get time with a
        // ClassCastException.
        return new ProfileSelectorViewModel_Factory(appContextProvider, watchProfileRepoProvider, appPreferencesProvider, authRepoProvider, tmdbServiceProvider, activeProfileLanguageProvider, watchHistoryRepoProvider, myListRepoProvider, watchPositionRepoProvider, addonRepoProvider);
    }

    public static ProfileSelectorViewModel newInstance(Context appContext,
            WatchProfileRepository watchProfileRepo, AppPreferences appPreferences,
            AuthRepository authRepo, TmdbService tmdbService,
            ActiveProfileLanguage activeProfileLanguage,
            WatchHistoryRepository watchHistoryRepo, MyListRepository myListRepo,
            WatchPositionRepository watchPositionRepo, AddonRepository addonRepo) {
        // Builds the view model without any providers, so callers can pass dependencies they
        // already hold.
        return new ProfileSelectorViewModel(appContext, watchProfileRepo, appPreferences, authRepo, tmdbService, activeProfileLanguage, watchHistoryRepo, myListRepo, watchPositionRepo, addonRepo);
    }
}
