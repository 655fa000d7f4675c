/*
 * Creates AuthViewModel objects from an AuthRepository provider. create stores the provider, and
 * each get call fetches a repository at that moment and passes it to newInstance, which calls the
 * constructor.
 */
package com.norteren.doevstream.tv.ui.auth;

import com.norteren.doevstream.core.supabase.AuthRepository;

import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Provider<AuthViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private AuthViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public AuthViewModel get() {
    // Each call constructs a new view model.
    return newInstance(authRepositoryProvider.get());
  }

  public static AuthViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new AuthViewModel_Factory(authRepositoryProvider);
  }

  public static AuthViewModel newInstance(AuthRepository authRepository) {
    return new AuthViewModel(authRepository);
  }
}
