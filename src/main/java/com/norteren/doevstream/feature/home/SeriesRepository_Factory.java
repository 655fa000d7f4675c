/*
 * Supplies SeriesRepository, which needs no dependencies, through one shared factory instance.
 */
package com.norteren.doevstream.feature.home;

public final class SeriesRepository_Factory implements dagger.internal.Provider {
  @Override
  public SeriesRepository get() {
    // Each get() builds a new SeriesRepository, and only the factory itself is shared.
    return newInstance();
  }

  public static SeriesRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SeriesRepository newInstance() {
    return new SeriesRepository();
  }

  public static final class InstanceHolder {
    static final SeriesRepository_Factory INSTANCE = new SeriesRepository_Factory();

    private InstanceHolder() {
    }
  }
}
