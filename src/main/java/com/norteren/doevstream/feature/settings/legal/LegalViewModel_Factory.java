/*
 * Builds LegalViewModel instances for Dagger. create wraps a LegalRepository provider, and each
 * get fetches a repository from it and passes it to newInstance, which constructs a new view model
 * each time.
 */
package com.norteren.doevstream.feature.settings.legal;

import dagger.internal.Provider;

public final class LegalViewModel_Factory implements Provider {
    private final Provider repoProvider;

    private LegalViewModel_Factory(Provider repoProvider) {
        this.repoProvider = repoProvider;
    }

    @Override
    public LegalViewModel get() {
        return newInstance((LegalRepository) repoProvider.get());
    }

    public static LegalViewModel_Factory create(Provider repoProvider) {
        return new LegalViewModel_Factory(repoProvider);
    }

    public static LegalViewModel newInstance(LegalRepository repo) {
        return new LegalViewModel(repo);
    }
}
