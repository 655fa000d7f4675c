package com.norteren.doevstream.feature.player;

import android.content.Context;
import android.os.Bundle;

import java.util.Objects;

import unnamed.ct0;
import unnamed.fl2;
import unnamed.jh1;
import unnamed.kh1;
import unnamed.mf0;
import unnamed.ni6;
import unnamed.ur2;
import unnamed.v85;
import unnamed.wc8;
import unnamed.z6;

public abstract class Hilt_PlayerActivity extends ct0 implements fl2 {

    private volatile z6 componentManager;

    private final Object componentManagerLock = new Object();

    private boolean injected = false;

    public Hilt_PlayerActivity() {
        super();

        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // Both constructors register this, so injection is hooked before any lifecycle callback
        // can run.
        addOnContextAvailableListener(new v85() {
            @Override
            public void onContextAvailable(Context context) {
                inject();
            }
        });
    }

    @Override
    public wc8 getDefaultViewModelProviderFactory() {
        // Obtain the super-class default view model provider factory
        wc8 superFactory = super.getDefaultViewModelProviderFactory();
        // Create the hilt view model factory
        kh1 creationExtras = ((jh1) mf0.z(jh1.class, this)).getHiltInternalFactoryFactory();
        // requireNonNull fails fast if the base class supplies no default factory.
        return new ur2(creationExtras.a,
                Objects.requireNonNull(superFactory),
                creationExtras.b);
    }

    private void initSavedStateHandleHolders() {
        componentManager().b();
    }

    public final z6 componentManager() {
        // The volatile field lets later reads skip the lock, and the second check stops two racing
        // threads creating two managers.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = createComponentManager();
                }
            }
        }
        return componentManager;
    }

    public z6 createComponentManager() {
        return new z6(this);
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void inject() {
        // The flag limits injection to one pass even if the listener fires again.
        if (!injected) {
            injected = true;
            ((PlayerActivity_GeneratedInjector) generatedComponent()).injectPlayerActivity(((PlayerActivity) this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs only after super.onCreate has finished.
        initSavedStateHandleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The holder's reference is cleared after super.onDestroy; a null holder is skipped.
        ni6 holder = componentManager().u;
        if (holder != null) {
            holder.a = null;
        }
    }

    public Hilt_PlayerActivity(int contentLayoutId) {
        super(contentLayoutId);

        _initHiltInternal();
    }
}
