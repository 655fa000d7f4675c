/*
 * Builds TrailerExtractor objects, which need no dependencies. create always hands back one shared
 * factory held by InstanceHolder, created when that class is first used, while get and newInstance
 * construct a fresh extractor on every call.
 */
package com.norteren.doevstream.tv.trailer;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TrailerExtractor_Factory implements Provider<TrailerExtractor> {
  @Override
  public TrailerExtractor get() {
    return newInstance();
  }

  public static TrailerExtractor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TrailerExtractor newInstance() {
    return new TrailerExtractor();
  }

  public static final class InstanceHolder {
    static final TrailerExtractor_Factory INSTANCE = new TrailerExtractor_Factory();

    private InstanceHolder() {
    }
  }
}
