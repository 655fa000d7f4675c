/*
 * Supplies CastDetailCache objects through Dagger's Factory interface, so every get or newInstance
 * call builds a new cache.
 */
package com.norteren.doevstream.tv.ui.cast;

import dagger.internal.Factory;

public final class CastDetailCache_Factory implements Factory<CastDetailCache> {
  @Override
  public CastDetailCache get() {
    return newInstance();
  }

  public static CastDetailCache_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CastDetailCache newInstance() {
    return new CastDetailCache();
  }

  public static final class InstanceHolder {
    /**
     * Kept in a nested holder so the single shared factory is built only when create first touches
     * this class.
     */
    static final CastDetailCache_Factory INSTANCE = new CastDetailCache_Factory();

    private InstanceHolder() {
    }
  }
}
