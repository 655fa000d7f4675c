package com.norteren.doevstream;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String LIBRARY_PACKAGE_NAME = "com.norteren.doevstream";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "full";

  public static final String SUPABASE_URL = "https://bqkzrnvtwfxhdlmyaesc.supabase.co";

  public static final String SUPABASE_ANON_KEY = "eyJhbGciOiJIUzI1NiIsInR5cCI6IkpXVCJ9.eyJpc3MiOiJzdXBhYmFzZSIsInJlZiI6ImJxa3pybnZ0d2Z4aGRsbXlhZXNjIiwicm9sZSI6ImFub24iLCJpYXQiOjE3MzAwMDAwMDAsImV4cCI6MjA0NTYwMDAwMH0.ZupLjvM5LyQifuR_wOTBJYrk9a_jdgjiVsueMjqTwuM";
}
