/*
 * Exposes the Trakt client id from ApiKeysModule as a Factory<String>. create() always returns the
 * one holder instance, and get() delegates to the static provideTraktClientId().
 */
package com.norteren.doevstream.core.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApiKeysModule_ProvideTraktClientIdFactory implements Factory<String> {

  @Override
  public String get() {
    return provideTraktClientId();
  }

  public static ApiKeysModule_ProvideTraktClientIdFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * checkNotNullFromProvides throws if the module returns null, so a missing id fails here rather
   * than at the request.
   */
  public static String provideTraktClientId() {
    return Preconditions.checkNotNullFromProvides(ApiKeysModule.INSTANCE.provideTraktClientId());
  }

  private static final class InstanceHolder {
    static final ApiKeysModule_ProvideTraktClientIdFactory INSTANCE = new ApiKeysModule_ProvideTraktClientIdFactory();

    private InstanceHolder() {
    }
  }
}
