/*
 * Base activity for PlayerActivity that ties Hilt injection to the activity lifecycle. Both
 * constructors register a context-available listener, which ComponentActivity fires during
 * super.onCreate, and that listener calls inject. A single component manager is built lazily and
 * then shared by injection, the view-model factory and the saved-state holder. onCreate gives the
 * holder its creation extras once super.onCreate has run, and onDestroy clears the holder.
 */
package com.norteren.doevstream.feature.player;

import android.content.Context;
import android.os.Bundle;

import java.util.Objects;

import androidx.activity.ComponentActivity;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class Hilt_PlayerActivity extends ComponentActivity implements GeneratedComponentManagerHolder {

    /**
     * Volatile, so the double-checked locking in componentManager() hands other threads a fully
     * built manager.
     */
    private volatile ActivityComponentManager componentManager;

    private final Object componentManagerLock = new Object();

    /**
     * Never reset, so however many times the listener fires, members are injected at most once per
     * activity.
     */
    private boolean injected = false;

    public Hilt_PlayerActivity() {
        super();

        _initHiltInternal();
    }

    private void _initHiltInternal() {
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // The super-class default factory is the delegate for view models Hilt does not know.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    private void initSavedStateHandleHolders() {
        SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
        // Extras are copied only while the holder reports itself invalid; a holder that already
        // has them is left as it is.
        if (holder.isInvalid()) {
            holder.setExtras(getDefaultViewModelCreationExtras());
        }
    }

    public final ActivityComponentManager componentManager() {
        // Double-checked locking: the unlocked read skips the lock after the first creation, and
        // the second check under the lock stops two threads from each building a manager.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    /**
     * Public and not final, so a subclass can return a different manager; the lock in
     * componentManager() means it runs at most once per activity.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void inject() {
        if (!injected) {
            // Set before the injector runs, so a re-entrant call while injecting returns at once
            // instead of injecting twice.
            injected = true;
            ((PlayerActivity_GeneratedInjector) generatedComponent()).injectPlayerActivity(((PlayerActivity) this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, by which point the context-available listener has already
        // called inject and built the component manager.
        initSavedStateHandleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SavedStateHandleHolder holder = componentManager().getSavedStateHandleHolder();
        if (holder != null) {
            holder.clear();
        }
    }

    /**
     * Gives the same injection setup as the no-argument constructor, for subclasses that pass a
     * layout resource to ComponentActivity.
     */
    public Hilt_PlayerActivity(int contentLayoutId) {
        super(contentLayoutId);

        _initHiltInternal();
    }
}
