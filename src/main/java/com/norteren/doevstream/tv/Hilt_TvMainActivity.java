/*
 * Base activity that wires dependency injection into TvMainActivity. A context-available listener,
 * registered in both constructors, calls inject when ComponentActivity dispatches context
 * availability inside its onCreate, so fields are filled before the subclass uses them, and the
 * injected flag keeps injection to one pass. The ActivityComponentManager is created lazily. After
 * super.onCreate, a saved-state holder that reports invalid receives the default view model
 * creation extras. The holder is cleared in onDestroy, and view models come from a factory that
 * wraps the default one.
 */
package com.norteren.doevstream.tv;

import android.content.Context;
import android.os.Bundle;

import java.util.Objects;

import dagger.hilt.android.internal.managers.ActivityComponentManager;
import androidx.activity.ComponentActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import androidx.activity.contextaware.OnContextAvailableListener;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import androidx.lifecycle.ViewModelProvider;

public abstract class Hilt_TvMainActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  private volatile ActivityComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  public final ActivityComponentManager componentManager() {
    // Double-checked locking: the unlocked check skips the lock once the manager exists, the
    // second check stops two threads from each creating one, and the volatile field makes the
    // published reference visible to other threads.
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

  public GeneratedComponentManager<?> componentManagerHolder() {
    return componentManager();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initSavedStateHandleHolders();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    final SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
    if (holder != null) holder.clear();
  }

  private void initSavedStateHandleHolders() {
    SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
    if (holder.isInvalid()) holder.setExtras(getDefaultViewModelCreationExtras());
  }

  private void _initHiltInternal() {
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
    if (!injected) {
      injected = true;
      ((TvMainActivity_GeneratedInjector) generatedComponent()).injectTvMainActivity(((TvMainActivity) this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the superclass factory so view models with injected dependencies are created through
    // this activity's component; any other view model falls back to the default factory.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
