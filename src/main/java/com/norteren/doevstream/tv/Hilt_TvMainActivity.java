package com.norteren.doevstream.tv;

import android.content.Context;
import android.os.Bundle;

import java.util.Objects;

import unnamed.ActivityComponentHolder;
import unnamed.BaseActivity;
import unnamed.ComponentHolder;
import unnamed.ContextAvailableListener;
import unnamed.EntryPointAccessor;
import unnamed.InjectingViewModelFactory;
import unnamed.InternalFactoryParts;
import unnamed.SavedStateHolder;
import unnamed.ViewModelFactory;
import unnamed.ViewModelFactoryEntryPoint;

public abstract class Hilt_TvMainActivity extends BaseActivity implements ComponentHolder {
  /**
   * The field must be volatile for the double-checked locking below to publish a fully built
   * holder.
   */
  private volatile ActivityComponentHolder componentManager;

  private final Object componentManagerLock = new Object();

  public final ActivityComponentHolder componentManager() {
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

  public ActivityComponentHolder createComponentManager() {
    return new ActivityComponentHolder(this);
  }

  public ComponentHolder componentManagerHolder() {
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
    final SavedStateHolder holder = componentManager().savedStateHolder;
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
    addOnContextAvailableListener(new ContextAvailableListener() {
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
       InternalFactoryParts hiltInternalFactoryFactory = ((ViewModelFactoryEntryPoint) EntryPointAccessor.getEntryPoint(ViewModelFactoryEntryPoint.class, this)).getHiltInternalFactoryFactory();
         // Wraps the default factory. requireNonNull throws NullPointerException at once if super
         // returned null.
         return new InjectingViewModelFactory(hiltInternalFactoryFactory.viewModelKeys, Objects.requireNonNull(defaultViewModelProviderFactory), hiltInternalFactoryFactory.viewModelComponentBuilder);
      }
}
