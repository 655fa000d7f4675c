package com.norteren.doevstream.tv;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.norteren.doevstream.tv";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "full";

  public static final int VERSION_CODE = 13;

  public static final String VERSION_NAME = "1.3.3";

  public static final boolean ADULT_CONTENT_ALLOWED = true;

  public static final boolean IS_PLAY_BUILD = false;

  public static final String TMDB_API_KEY = "YOUR_TMDB_API_KEY";

  public static final String TMDB_READ_ACCESS_TOKEN = "YOUR_TMDB_READ_ACCESS_TOKEN";

  public static final String TRAKT_CLIENT_ID = "YOUR_TRAKT_CLIENT_ID";

  public static final String TRAKT_CLIENT_SECRET = "YOUR_TRAKT_CLIENT_SECRET";
}
