package com.norteren.doevstream.feature.livetv.youtube;

import unnamed.c06;
import unnamed.e97;

public final class YouTubeLiveRepository_Factory implements c06 {
  private final c06 supabaseProvider;

  private YouTubeLiveRepository_Factory(c06 supabaseProvider) {
    this.supabaseProvider = supabaseProvider;
  }

  @Override
  public YouTubeLiveRepository get() {
    // The provider is asked again on every call, so each get() builds a new repository; a wrong
    // provider type fails here.
    return newInstance((e97) supabaseProvider.get());
  }

  public static YouTubeLiveRepository_Factory create(c06 supabaseProvider) {
    return new YouTubeLiveRepository_Factory(supabaseProvider);
  }

  public static YouTubeLiveRepository newInstance(e97 supabase) {
    return new YouTubeLiveRepository(supabase);
  }
}
