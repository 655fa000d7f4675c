/*
 * Creates LocaleViewModel instances for Dagger from a single provider of ActiveProfileLanguage,
 * passing the resolved value through newInstance.
 */
package com.norteren.doevstream.tv.ui.profile;

import dagger.internal.Provider;

public final class LocaleViewModel_Factory implements Provider {
    private final Provider activeProfileLanguageProvider;

    private LocaleViewModel_Factory(Provider activeProfileLanguageProvider) {
        this.activeProfileLanguageProvider = activeProfileLanguageProvider;
    }

    @Override
    public LocaleViewModel get() {
        // The dependency is resolved again on each call and cast without checks, so a wrong
        // binding shows up here as ClassCastException.
        return newInstance((ActiveProfileLanguage) activeProfileLanguageProvider.get());
    }

    public static LocaleViewModel_Factory create(
            Provider activeProfileLanguageProvider) {
        return new LocaleViewModel_Factory(activeProfileLanguageProvider);
    }

    public static LocaleViewModel newInstance(ActiveProfileLanguage activeProfileLanguage) {
        return new LocaleViewModel(activeProfileLanguage);
    }
}
