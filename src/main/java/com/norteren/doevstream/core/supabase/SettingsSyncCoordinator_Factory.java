/*
 * Hands out SettingsSyncCoordinator objects, which take no dependencies. create() always returns
 * the one holder instance, while each get() still constructs a new coordinator.
 */
package com.norteren.doevstream.core.supabase;

import dagger.internal.Provider;

public final class SettingsSyncCoordinator_Factory implements Provider {
  @Override
  public SettingsSyncCoordinator get() {
    return newInstance();
  }

  public static SettingsSyncCoordinator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SettingsSyncCoordinator newInstance() {
    return new SettingsSyncCoordinator();
  }

  public static final class InstanceHolder {
    /**
     * Initialized once, the first time the holder is used.
     */
    static final SettingsSyncCoordinator_Factory INSTANCE = new SettingsSyncCoordinator_Factory();

    private InstanceHolder() {
    }
  }
}
