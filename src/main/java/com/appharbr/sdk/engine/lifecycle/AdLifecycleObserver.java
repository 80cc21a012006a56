/*
 * Ties an ad to an androidx Lifecycle: the constructor registers this object as an observer and
 * keeps both the ad and the lifecycle only through weak references, so this object keeps neither
 * alive. When the lifecycle is destroyed, it unregisters from the registry and detaches from the
 * lifecycle.
 */
package com.appharbr.sdk.engine.lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;

import p.haeg.mediation.AdLifecycleRegistry;

/**
 * Binds an ad to the lifecycle of the screen that shows it, so the SDK knows whether that screen is
 * active; the binding ends when the screen is destroyed.
 */
public class AdLifecycleObserver implements DefaultLifecycleObserver {

    @Nullable
    private WeakReference<Object> adReference;
    @Nullable
    private WeakReference<Lifecycle> lifecycleReference;

    public AdLifecycleObserver(@NonNull Object ad, @NonNull Lifecycle lifecycle) {
        adReference = new WeakReference<>(ad);
        lifecycleReference = new WeakReference<>(lifecycle);
        lifecycle.addObserver(this);
    }

    @Nullable
    public WeakReference<Object> getAdReference() {
        return adReference;
    }

    @Nullable
    public WeakReference<Lifecycle> getLifecycleReference() {
        return lifecycleReference;
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        AdLifecycleRegistry.INSTANCE.unregister(this);
        release();
    }

    public void release() {
        // release detaches only if the lifecycle can still be reached, then clears the reference,
        // so a second call does nothing.
        Lifecycle lifecycle = lifecycleReference != null ? lifecycleReference.get() : null;
        if (lifecycle != null) {
            lifecycle.removeObserver(this);
        }
        lifecycleReference = null;
    }

    public void dispose() {
        release();
        // After dispose, getAdReference returns null as well as the lifecycle reference.
        adReference = null;
    }
}
