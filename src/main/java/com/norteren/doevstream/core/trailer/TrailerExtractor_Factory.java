/*
 * Supplies TrailerExtractor instances through the Provider interface: get() builds a new extractor
 * on each call, while create() returns one shared factory.
 */
package com.norteren.doevstream.core.trailer;

import dagger.internal.Provider;

public final class TrailerExtractor_Factory implements Provider<TrailerExtractor> {
  @Override
  public TrailerExtractor get() {
    // Nothing is cached, so each get() yields a distinct extractor.
    return newInstance();
  }

  public static TrailerExtractor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TrailerExtractor newInstance() {
    return new TrailerExtractor();
  }

  // Holds the single shared factory, created on first use.
  public static final class InstanceHolder {
    static final TrailerExtractor_Factory INSTANCE = new TrailerExtractor_Factory();

    private InstanceHolder() {
    }
  }
}
