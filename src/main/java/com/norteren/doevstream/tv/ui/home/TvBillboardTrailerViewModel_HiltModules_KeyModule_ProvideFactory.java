/*
 * Exposes TvBillboardTrailerViewModel_HiltModules.KeyModule.provide as a Dagger Factory of
 * Boolean; get boxes that result, so it always yields true, and create hands back one shared
 * instance.
 */
package com.norteren.doevstream.tv.ui.home;

import dagger.internal.Factory;

public final class TvBillboardTrailerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TvBillboardTrailerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TvBillboardTrailerViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    /**
     * Created lazily, when create first loads the holder class, and then reused by every later
     * create call.
     */
    static final TvBillboardTrailerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TvBillboardTrailerViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {
    }
  }
}
