/*
 * Builds an EmailCodeViewModel from an AuthRepository. create wraps a provider of the repository,
 * and get() asks that provider for it on each call. newInstance builds the view model straight
 * from a repository it is handed.
 */
package com.norteren.doevstream.feature.settings;

import com.norteren.doevstream.core.supabase.AuthRepository;

import dagger.internal.Provider;

public final class EmailCodeViewModel_Factory implements Provider {
  private final Provider authProvider;

  private EmailCodeViewModel_Factory(Provider authProvider) {
    this.authProvider = authProvider;
  }

  @Override
  public EmailCodeViewModel get() {
    // Each call builds a new view model, and the cast fails with ClassCastException if the wrapped
    // provider returns something other than an AuthRepository.
    return newInstance((AuthRepository) authProvider.get());
  }

  public static EmailCodeViewModel_Factory create(Provider authProvider) {
    return new EmailCodeViewModel_Factory(authProvider);
  }

  public static EmailCodeViewModel newInstance(AuthRepository auth) {
    return new EmailCodeViewModel(auth);
  }
}
