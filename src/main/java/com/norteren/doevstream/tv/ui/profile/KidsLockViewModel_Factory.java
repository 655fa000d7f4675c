/*
 * Supplies KidsLockViewModel instances to Dagger from an AccountRepository provider and an
 * AuthRepository provider. get resolves both providers and hands the results to newInstance, which
 * calls the constructor.
 */
package com.norteren.doevstream.tv.ui.profile;

import com.norteren.doevstream.core.supabase.AccountRepository;
import com.norteren.doevstream.core.supabase.AuthRepository;

import dagger.internal.Provider;

public final class KidsLockViewModel_Factory implements Provider {
    private final Provider accountRepoProvider;

    private final Provider authRepoProvider;

    private KidsLockViewModel_Factory(Provider accountRepoProvider,
            Provider authRepoProvider) {
        this.accountRepoProvider = accountRepoProvider;
        this.authRepoProvider = authRepoProvider;
    }

    @Override
    public KidsLockViewModel get() {
        // Resolves the account provider first, then the auth provider, and casts each result
        // without checks, so a mismatched binding fails here with ClassCastException.
        return newInstance((AccountRepository) accountRepoProvider.get(), (AuthRepository) authRepoProvider.get());
    }

    public static KidsLockViewModel_Factory create(
            Provider accountRepoProvider,
            Provider authRepoProvider) {
        return new KidsLockViewModel_Factory(accountRepoProvider, authRepoProvider);
    }

    public static KidsLockViewModel newInstance(AccountRepository accountRepository,
            AuthRepository authRepository) {
        return new KidsLockViewModel(accountRepository, authRepository);
    }
}
