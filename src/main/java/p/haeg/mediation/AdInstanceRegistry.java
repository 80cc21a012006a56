/*
 * Keeps one map per ad format, each from a weakly held key object to an ad instance. Instances can
 * be found by key object (compared with equals on the referent) or by the instance's ad unit id,
 * then removed or queried for results, and all of them can be destroyed or restarted in bulk.
 * WeakReference keys match only by identity, so every lookup scans the entries and skips those
 * whose referent is gone. Collected entries stay in the maps until a removal or destroyAll clears
 * them. Queries that find nothing return a fresh UNKNOWN AdResult rather than null.
 */
package p.haeg.mediation;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdInstanceRegistry<T extends AdInstance> {
    /**
     * Keys compare by WeakReference identity, not referent, so putting the same object twice gives
     * two entries and lookups return whichever one the scan reaches first.
     */
    public final Map<WeakReference<Object>, T> bannerInstances = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> interstitialInstances = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedInstances = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> nativeInstances = new ConcurrentHashMap<>();
    public final Map<WeakReference<Object>, T> rewardedInterstitialInstances = new ConcurrentHashMap<>();

    @Nullable
    public T getInstance(AdFormat adFormat, @NonNull Object reference) {
        // A null reference or a format outside the five cases gives null; a null adFormat throws
        // in the switch.
        if (reference == null) return null;
        switch (adFormat) {
            case BANNER:
                return findByObject(bannerInstances, reference);
            case INTERSTITIAL:
                return findByObject(interstitialInstances, reference);
            case REWARDED:
                return findByObject(rewardedInstances, reference);
            case NATIVE:
                return findByObject(nativeInstances, reference);
            case REWARDED_INTERSTITIAL:
                return findByObject(rewardedInterstitialInstances, reference);

        }
        return null;
    }

    /**
     * Takes the first live entry whose instance reports this ad unit id; a null format or no match
     * yields a new UNKNOWN result.
     */
    public AdResult getAdResultByAdUnitId(@NonNull String adUnitId, @NonNull AdFormat adFormat) {
        Map<WeakReference<Object>, T> instances = getInstancesFor(adFormat);
        if (instances != null) {
            T itemToRemove = findByAdUnitId(instances, adUnitId);
            if (itemToRemove != null) {
                return itemToRemove.getAdResult();
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    /**
     * Stops the instance registered for the given ad unit id, if its key is still referenced.
     */

    public void stopAdUnit(@NonNull String adUnitId, @NonNull AdFormat adFormat) {
        // Unlike removeInstance, the entry stays in the map; only stopAd is called.
        Map<WeakReference<Object>, T> instances = getInstancesFor(adFormat);
        if (instances == null) return;
        T itemToRemove = findByAdUnitId(instances, adUnitId);
        if (itemToRemove != null) {
            itemToRemove.stopAd();
        }
    }

    public AdResult getAdResult(@NonNull Object reference, @NonNull AdFormat adFormat) {
        // Same fallback as the lookup by ad unit id, but matched on the key object.
        Map<WeakReference<Object>, T> instances = getInstancesFor(adFormat);
        if (instances != null) {
            T itemToRemove = findByObject(instances, reference);
            if (itemToRemove != null) {
                return itemToRemove.getAdResult();
            }
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    public void destroyBanners(@NonNull List<ViewGroup> banners) {
        // Each view is looked up in the banner map, and its instance is destroyed and its entry
        // removed.
        for (int i = 0; i < banners.size(); i++) {
            removeInstance(AdFormat.BANNER, banners.get(i));
        }
    }

    public void destroyAll() {
        // The lock is the class object, shared by every registry and by clearAll, so these bulk
        // operations exclude each other but not put or remove.
        synchronized (AdInstanceRegistry.class) {
            destroyMap(bannerInstances);
            destroyMap(interstitialInstances);
            destroyMap(nativeInstances);
            destroyMap(rewardedInstances);
            destroyMap(rewardedInterstitialInstances);
        }
    }

    public void removeInstance(AdFormat adFormat, @NonNull Object object) {
        // A null object is ignored; a null format throws in the switch.
        if (object == null) return;
        switch (adFormat) {
            case BANNER:
                removeFromMap(bannerInstances, object);
                break;
            case INTERSTITIAL:
                removeFromMap(interstitialInstances, object);
                break;
            case REWARDED:
                removeFromMap(rewardedInstances, object);
                break;
            case NATIVE:
                removeFromMap(nativeInstances, object);
                break;
            case REWARDED_INTERSTITIAL:
                removeFromMap(rewardedInterstitialInstances, object);
                break;
        }
    }

    public final Map<WeakReference<Object>, T> getInstancesFor(@NonNull AdFormat adFormat) {
        // Returns null for a null format or any constant outside the five cases; callers check for
        // that.
        if (adFormat == null) return null;
        Map<WeakReference<Object>, T> instances = null;
        switch (adFormat) {
            case BANNER:
                instances = bannerInstances;
                break;
            case INTERSTITIAL:
                instances = interstitialInstances;
                break;
            case REWARDED:
                instances = rewardedInstances;
                break;
            case NATIVE:
                instances = nativeInstances;
                break;
            case REWARDED_INTERSTITIAL:
                instances = rewardedInterstitialInstances;
                break;
        }
        return instances;
    }

    public final void removeFromMap(@NonNull Map<WeakReference<Object>, T> adNetworkHandlerInstance, @NonNull Object object) {
        WeakReference<Object> instanceKey = null;

        // Only the first entry whose live referent equals the object is destroyed; duplicates of
        // the same object stay.
        for (Map.Entry<WeakReference<Object>, T> entry : adNetworkHandlerInstance.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null) {
                boolean isValueExists = entry.getKey().get().equals(object);
                if (isValueExists) {
                    entry.getValue().destroy();
                    instanceKey = entry.getKey();
                    break;
                }
            }
        }

        if (instanceKey != null) {
            // Clearing the referent does not stop the removal, because the map finds the
            // WeakReference by identity.
            instanceKey.clear();
            adNetworkHandlerInstance.remove(instanceKey);
        }
    }

    public final void destroyMap(Map<WeakReference<Object>, T> map) {
        // Entries whose keys were collected are destroyed too; ConcurrentHashMap iteration is
        // weakly consistent, so an entry put during the loop may be cleared without being
        // destroyed.
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().destroy();
        }
        map.clear();
    }

    /**
     * Entries are kept; each instance is paused and then started again.
     */
    public final void resetMap(Map<WeakReference<Object>, T> map) {
        for (Map.Entry<WeakReference<Object>, T> entry : map.entrySet()) {
            entry.getValue().pauseAd();
            entry.getValue().startAd();
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Keys print with WeakReference's default toString, not their referents.
        return "bannerViews: " + bannerInstances.size() + ", instances: " + bannerInstances.toString()

                + ", interstitialAds: " + interstitialInstances.size() + ", instances: " + interstitialInstances.toString()

                + ", rewardedAds: " + rewardedInstances.size() + ", instances: " + rewardedInstances.toString()

                + ", nativeAds: " + nativeInstances.size() + ", instances: " + nativeInstances.toString()
                + ", rewardedInterstitialAds: " + rewardedInterstitialInstances.size() + ", instances: " + rewardedInterstitialInstances.toString();
    }

    /**
     * Any object can be the key despite the parameter name; a fresh WeakReference is made each
     * call and a null format throws.
     */
    public void putInstance(AdFormat adFormat, Object adUnitId, T instance) {
        switch (adFormat) {
            case BANNER:
                bannerInstances.put(new WeakReference<>(adUnitId), instance);
                break;
            case INTERSTITIAL:
                interstitialInstances.put(new WeakReference<>(adUnitId), instance);
                break;
            case REWARDED:
                rewardedInstances.put(new WeakReference<>(adUnitId), instance);
                break;
            case NATIVE:
                nativeInstances.put(new WeakReference<>(adUnitId), instance);
                break;
            case REWARDED_INTERSTITIAL:
                rewardedInterstitialInstances.put(new WeakReference<>(adUnitId), instance);
                break;
        }
    }

    public final T findByObject(Map<WeakReference<Object>, T> instances, Object value) {
        for (Map.Entry<WeakReference<Object>, T> entry : instances.entrySet()) {
            if (entry.getKey() != null && entry.getKey().get() != null) {
                // Compares referent.equals(value), so a null value matches no entry.
                if (entry.getKey().get().equals(value)) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public final T findByAdUnitId(Map<WeakReference<Object>, T> instances, String adInstanceKey) {
        for (Map.Entry<WeakReference<Object>, T> entry : instances.entrySet()) {
            WeakReference<Object> object = entry.getKey();
            // The instance's ad unit id is read before key liveness is checked; a null id on the
            // instance never matches, while a null argument throws.
            boolean isValueExists = adInstanceKey.equals(entry.getValue().getAdUnitId());
            if (object != null && object.get() != null && isValueExists) {
                return entry.getValue();
            }
        }
        return null;
    }


    /**
     * Nothing is removed; each map goes through resetMap under the class lock.
     */
    public void clearAll() {
        synchronized (AdInstanceRegistry.class) {
            resetMap(bannerInstances);
            resetMap(interstitialInstances);
            resetMap(rewardedInstances);
            resetMap(nativeInstances);
            resetMap(rewardedInterstitialInstances);
        }
    }
}
