package com.norteren.doevstream.feature.settings;

import com.norteren.doevstream.core.supabase.AuthRepository;

import unnamed.c06;

public final class EmailCodeViewModel_Factory implements c06 {
  private final c06 authProvider;

  private EmailCodeViewModel_Factory(c06 authProvider) {
    this.authProvider = authProvider;
  }

  /**
   * Each call resolves authProvider again and builds a new view model, so this factory caches
   * nothing.
   */
  @Override
  public EmailCodeViewModel get() {
    // A provider that returns something other than an AuthRepository fails here with
    // ClassCastException, not in create.
    return newInstance((AuthRepository) authProvider.get());
  }

  public static EmailCodeViewModel_Factory create(c06 authProvider) {
    return new EmailCodeViewModel_Factory(authProvider);
  }

  public static EmailCodeViewModel newInstance(AuthRepository auth) {
    return new EmailCodeViewModel(auth);
  }
}
