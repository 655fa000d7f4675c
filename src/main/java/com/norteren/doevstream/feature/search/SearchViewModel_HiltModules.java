package com.norteren.doevstream.feature.search;

import unnamed.pc8;

public final class SearchViewModel_HiltModules {
  private SearchViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This has no body; the declaration alone ties SearchViewModel to pc8.
     */
    public abstract pc8 binds(SearchViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
