/*
 * Exposes the Trakt client secret from ApiKeysModule as a Factory<String>. create() always returns
 * the one holder instance, and get() delegates to the static provideTraktClientSecret().
 */
package com.norteren.doevstream.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiKeysModule_ProvideTraktClientSecretFactory implements Factory<String> {

  @Override
  public String get() {
    return provideTraktClientSecret();
  }

  public static ApiKeysModule_ProvideTraktClientSecretFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Reads ApiKeysModule on every call without caching, and checkNotNullFromProvides throws if the
   * module returns null.
   */
  public static String provideTraktClientSecret() {
    return Preconditions.checkNotNullFromProvides(ApiKeysModule.INSTANCE.provideTraktClientSecret());
  }

  private static final class InstanceHolder {
    static final ApiKeysModule_ProvideTraktClientSecretFactory INSTANCE = new ApiKeysModule_ProvideTraktClientSecretFactory();

    private InstanceHolder() {
    }
  }
}
