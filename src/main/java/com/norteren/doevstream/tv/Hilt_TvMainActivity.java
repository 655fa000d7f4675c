package com.norteren.doevstream.tv;

import android.content.Context;
import android.os.Bundle;

import java.util.Objects;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import androidx.activity.ComponentActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.EntryPoints;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import unnamed.InternalFactoryParts;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import unnamed.ViewModelFactory;
import unnamed.ViewModelFactoryEntryPoint;

public abstract class Hilt_TvMainActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * The field must be volatile for the double-checked locking below to publish a fully built
   * holder.
   */
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  public final ActivityComponentManager componentManager() {
    // The second null check inside the lock stops two threads from each creating a holder.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public GeneratedComponentManagerHolder componentManagerHolder() {
    return componentManager();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, so the holder is created at that point if not earlier.
    initSavedStateHandleHolders();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    final SavedStateHandleHolder holder = componentManager().savedStateHolder;
    // Clears the extras when the activity is destroyed. A null holder means there is nothing to
    // clear.
    if (holder != null) holder.extras = null;
  }

  private void initSavedStateHandleHolders() {
    componentManager().initSavedStateHolder();
  }

  private void _initHiltInternal() {
    // The constructor only registers this listener. Injection happens later, when the context
    // becomes available.
    addOnContextAvailableListener(new OnContextAvailableListener() {
        @Override
        public void onContextAvailable(Context context) {
          inject();
        }
      });
  }

  public Hilt_TvMainActivity() {
    super();
    _initHiltInternal();
  }

  public Hilt_TvMainActivity(int contentLayoutId) {
    super(contentLayoutId);
    _initHiltInternal();
  }

  private boolean injected = false;

  public void inject() {
    // The flag makes inject idempotent if the callback fires more than once.
    if (!injected) {
      injected = true;
      ((TvMainActivity_GeneratedInjector) generatedComponent()).injectTvMainActivity(((TvMainActivity) this));
    }
  }

  @Override
  public ViewModelFactory getDefaultViewModelProviderFactory() {
       ViewModelFactory defaultViewModelProviderFactory = super.getDefaultViewModelProviderFactory();
       InternalFactoryParts hiltInternalFactoryFactory = ((ViewModelFactoryEntryPoint) EntryPoints.getEntryPoint(ViewModelFactoryEntryPoint.class, this)).getHiltInternalFactoryFactory();
         // Wraps the default factory. requireNonNull throws NullPointerException at once if super
         // returned null.
         return new HiltViewModelFactory(hiltInternalFactoryFactory.viewModelKeys, Objects.requireNonNull(defaultViewModelProviderFactory), hiltInternalFactoryFactory.viewModelComponentBuilder);
      }
}
