/*
 * Base Application that builds the app-wide singleton dependency component through
 * ApplicationComponentManager and passes the application itself in as the context module. onCreate
 * injects the TvApp before calling super.onCreate, so a subclass onCreate that calls super first
 * sees its injected fields afterwards. The injected flag limits hiltInternalInject to one
 * injection, however often it is called.
 */
package com.norteren.doevstream.tv;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_TvApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * The manager calls this supplier to build the component, which needs this application instance
   * as its context.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        @Override
        public Object get() {
          return DaggerTvApp_HiltComponents_SingletonC.builder()
              .applicationContextModule(new ApplicationContextModule(Hilt_TvApp.this))
                  .build();
        }
      });

  public GeneratedComponentManager<?> componentManager() {
    return componentManagerHolder();
  }

  public final ApplicationComponentManager componentManagerHolder() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManagerHolder().generatedComponent();
  }

  private boolean injected = false;

  public void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((TvApp_GeneratedInjector) generatedComponent()).injectTvApp(((TvApp) this));
    }
  }

  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }
}
