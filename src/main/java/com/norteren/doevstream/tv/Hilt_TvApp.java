package com.norteren.doevstream.tv;

import android.app.Application;

import unnamed.AppComponentHolder;
import unnamed.AppContextModule;
import unnamed.ComponentCreator;
import unnamed.ComponentHolder;

public abstract class Hilt_TvApp extends Application implements ComponentHolder {
  private final AppComponentHolder componentManager = new AppComponentHolder(new ComponentCreator() {
        @Override
        public Object get() {
          // Passes this Application as the context module's context.
          return DaggerTvApp_HiltComponents_SingletonC.builder()
              .applicationContextModule(new AppContextModule(Hilt_TvApp.this))
                  .build();
        }
      });

  public ComponentHolder componentManager() {
    return componentManagerHolder();
  }

  public final AppComponentHolder componentManagerHolder() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManagerHolder().generatedComponent();
  }

  private boolean injected = false;

  public void hiltInternalInject() {
    // The flag makes repeated calls no-ops, so fields are injected once.
    if (!injected) {
      injected = true;
      ((TvApp_GeneratedInjector) generatedComponent()).injectTvApp(((TvApp) this));
    }
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate. This way, fields are set by the time a subclass's
    // onCreate continues after its super call.
    hiltInternalInject();
    super.onCreate();
  }
}
