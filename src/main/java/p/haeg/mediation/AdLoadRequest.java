/*
 * Holds the shared state of one network request: a random UUID assigned at construction, an
 * attempt counter, the target ad unit, the result callback and the loader. Subclasses supply the
 * loader, the result class and whether responses are cacheable.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

public abstract class AdLoadRequest<T> {

    public volatile UUID requestId;

    public int attemptCount = 0;

    @NonNull
    public final AdContent adUnit;

    @Nullable
    public Callback<T> callback;

    @Nullable
    public Class<T> resultClass;

    public NetworkRequest<T> loader;

    public AdLoadRequest(@NonNull AdContent adUnit, @Nullable Class<T> resultClass, @Nullable Callback<T> callback) {
        this.requestId = UUID.randomUUID();
        this.adUnit = adUnit;
        this.callback = callback;
        this.resultClass = resultClass;
    }

    @NonNull
    public abstract NetworkRequest<T> createLoader();

    @Nullable
    public abstract Class<T> getResultClass();

    public abstract boolean isCacheable();

    @NonNull
    public UUID getRequestId() {
        return requestId;
    }

    public void incrementAttempts() {
        this.attemptCount++;
    }

    /**
     * The counter starts at 0, so the values 0, 1 and 2 pass. After three increments no further
     * retry is allowed.
     */
    public boolean canRetry() {
        return this.attemptCount < 3;
    }

    public void release() {
        if (adUnit != null) {
            adUnit.reloadConfig();
        }
    }

    /**
     * Detaches the loader's callback and drops this request's own, so a late response reaches no
     * one. The attempt counter and the request ID are kept.
     */
    public void reset() {
        if (loader != null) {
            loader.clearCallback();
        }
        this.callback = null;
    }

    /**
     * True for counts 0 and 1, so it holds both before the first attempt and during it.
     */
    public boolean isFirstAttempt() {
        return this.attemptCount <= 1;
    }

    public boolean hasAttempted() {
        return this.attemptCount > 0;
    }

}
