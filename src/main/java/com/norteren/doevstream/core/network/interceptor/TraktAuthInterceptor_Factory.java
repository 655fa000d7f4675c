/*
 * Supplies TraktAuthInterceptor objects, which take no dependencies. create() returns one shared
 * factory, and each get() builds a new interceptor through newInstance().
 */
package com.norteren.doevstream.core.network.interceptor;

import dagger.internal.Provider;

public final class TraktAuthInterceptor_Factory implements Provider {
  @Override
  public TraktAuthInterceptor get() {
    return newInstance();
  }

  public static TraktAuthInterceptor_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TraktAuthInterceptor newInstance() {
    return new TraktAuthInterceptor();
  }

  public static final class InstanceHolder {
    /**
     * Built on the first create() call, because the JVM initializes this holder class lazily and
     * only once.
     */
    static final TraktAuthInterceptor_Factory INSTANCE = new TraktAuthInterceptor_Factory();

    private InstanceHolder() {
    }
  }
}
