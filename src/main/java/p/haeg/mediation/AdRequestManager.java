/*
 * Sends ad-related HTTP requests on a background executor. Requests that cannot go now, or that
 * fail in a retryable way, can be kept in a static map keyed by request id. A retry task,
 * scheduled from the constructor at a one-minute interval, copies that map under the shared lock.
 * While the process is in the foreground, it re-enqueues eligible entries spaced 250 ms apart. In
 * the enqueue path, success, a final error or running out of attempts removes the entry. The map
 * and its lock are static, so every instance shares them.
 */
package p.haeg.mediation;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AppHarbr;
import com.google.android.gms.security.ProviderInstaller;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLContext;

/**
 * Sends network requests and keeps the ones that could not be sent for a later retry.
 */
public class AdRequestManager {

    /**
     * Guards every read and write of pendingRequests. The retry task holds it only while copying,
     * so network work never runs under the lock.
     */
    public static final Object lock = new Object();

    /**
     * Keyed by request id, so storing the same request again replaces its entry instead of adding
     * a second one.
     */
    public static final Map<UUID, AdLoadRequest<?>> pendingRequests = new HashMap<>();

    /**
     * While false, deferIfNeeded stores requests instead of sending them. The constructor sets it
     * true at once.
     */
    public final AtomicBoolean ready = new AtomicBoolean(false);
    public static AdRequestManager instance;

    public final Task retryTask = new Task(() -> {

        // The loop runs over a copy so that callbacks calling removeRequest on another thread
        // cannot change the map during iteration.
        final Map<UUID, AdLoadRequest<?>> snapshot;
        synchronized (lock) {
            if (pendingRequests.isEmpty()) {
                return;
            }
            snapshot = new HashMap<>(pendingRequests);
        }

        // Nothing is retried while the process is in the background. Stored requests wait for a
        // later run that finds it in the foreground.
        if (!AdUtils.isProcessForeground(AppHarbr.getContext(), SdkSession.INSTANCE.getPackageName())) {
            return;
        }

        // Staggers retries: the first eligible entry waits 500 ms, the second 750 ms, the third
        // 1000 ms. index only grows after an entry is enqueued.
        int index = 0;
        for (Map.Entry<UUID, AdLoadRequest<?>> entry : snapshot.entrySet()) {
            // Only entries with attempts left that also pass shouldSkip (SDK ready or request
            // cacheable) are resent. The others stay in the map for a later run.
            if (entry.getValue().canRetry() && shouldSkip(entry.getValue())) {
                // repeating=false makes enqueue's callback clear the network callback and reset
                // the request after a final outcome.
                enqueue(entry.getValue(), 500 + index, TimeUnit.MILLISECONDS, false);
                index += 250;
            }
        }
    });

    public AdRequestManager() {
        ready.set(true);
        scheduleRetry();
    }

    public static AdRequestManager getInstance() {
        // Creates the single instance lazily, taking the class lock only while it is still null.
        if (instance == null) {
            synchronized (AdRequestManager.class) {
                if (instance == null) {
                    instance = new AdRequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Calls release on every stored request under the lock without removing any. It then schedules
     * one run of the retry task with no delay.
     */
    public void flushPending() {
        synchronized (lock) {
            for (Map.Entry<UUID, AdLoadRequest<?>> entry : pendingRequests.entrySet()) {
                entry.getValue().release();
            }
        }
        AdExecutor.getInstance().getExecutor().
                scheduleRepeating(retryTask, result -> {
                }, 0, TimeUnit.MILLISECONDS, false, TaskThread.BACKGROUND);
    }

    public final void scheduleRetry() {
        // Schedules the retry task on a background thread with a one-minute interval and repeating
        // set. The empty callback ignores its result.
        AdExecutor.getInstance().getExecutor().
                scheduleRepeating(retryTask, result -> {
                }, 1, TimeUnit.MINUTES, true, TaskThread.BACKGROUND);
    }

    public <T> void sendRequest(@NonNull AdLoadRequest<T> request) {
        // A deferred request returns here unsent, after deferIfNeeded has offered it to
        // storeIfPersistent.
        if (deferIfNeeded(request)) return;
        try {
            Pair<HttpRequestTask<T>, ResultCallback2<ParsedResponse<T>>> requestPair = createRequestPair(request);
            AdExecutor.getInstance().getExecutor().runAsync(requestPair.first, requestPair.second, TaskThread.BACKGROUND);
        } catch (Exception e) {
            Logger2.log(e);
            CrashReporter.INSTANCE.logException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        }
    }

    /**
     * Same deferral as sendRequest, but runs the request through AsyncExecutor.invoke and lets any
     * exception reach the caller.
     */
    public <T> void sendRequestBlocking(@NonNull AdLoadRequest<T> request) throws Exception {
        if (deferIfNeeded(request)) {
            return;
        }
        Pair<HttpRequestTask<T>, ResultCallback2<ParsedResponse<T>>> pair = createRequestPair(request);
        AsyncExecutor.invoke(pair.first, pair.second);
    }

    public <T> void enqueue(@NonNull AdLoadRequest<T> request, long delay, @NonNull TimeUnit timeUnit, boolean repeating) {
        // Unlike createRequestPair's callback, this one also removes the request from
        // pendingRequests on success, on a final error, or once attempts run out.
        NetworkRequest<T> networkRequest = request.createLoader();
        final HttpRequestTask<T> httpTask = new HttpRequestTask<>(networkRequest, request.getResultClass());

        ResultCallback2<ParsedResponse<T>> callback = httpResponse -> {
            // A null response counts as a failed attempt and is reported to the request's callback
            // with code 10000.
            if (httpResponse == null) {
                request.incrementAttempts();
                if (!request.canRetry()) {
                    removeRequest(request.getRequestId());
                }
                networkRequest.getCallback().onError(networkRequest.getEndpoint(), 10000, "From some reason no Http Response");
                // One-shot schedules clear the callback and reset the request here. A repeating
                // schedule keeps both for its next run.
                if (!repeating) {
                    networkRequest.clearCallback();
                    request.reset();
                }
                return;
            }
            if (httpResponse.isSuccess()) {
                removeRequest(request.getRequestId());
                networkRequest.getCallback().onSuccess(httpResponse.getBody(), networkRequest.getEndpoint(), httpResponse.getParsed());
                if (!repeating) {
                    networkRequest.clearCallback();
                    request.reset();
                }
            } else {
                networkRequest.getCallback().onError(networkRequest.getEndpoint(), httpResponse.getCode(), httpResponse.getBody());
                // A retryable error with attempts left keeps the request and its callback, and
                // offers the request for storage so the retry task can resend it.
                if (httpResponse.isRetryableError() && request.canRetry()) {
                    request.incrementAttempts();
                    storeIfPersistent(request);
                } else {
                    if (!repeating) {
                        networkRequest.clearCallback();
                        request.reset();
                    }
                    removeRequest(request.getRequestId());
                }
            }
        };

        AdExecutor.getInstance().getExecutor().
                scheduleRepeating(httpTask, callback, delay, timeUnit, repeating, TaskThread.BACKGROUND);
    }

    /**
     * Returns true when the request must wait: either ready is not yet set, or shouldSkip is
     * false. In both cases the request is first offered to storeIfPersistent.
     */
    public final <T> boolean deferIfNeeded(@NonNull AdLoadRequest<T> request) {
        if (!ready.get()) {
            storeIfPersistent(request);
            return true;
        }
        if (!shouldSkip(request)) {
            storeIfPersistent(request);
            return true;
        }
        return false;
    }

    public final <T> boolean shouldSkip(@NonNull AdLoadRequest<T> request) {
        // A true result lets the request be sent now. It holds once RemoteConfig reports the SDK
        // ready, and always holds for cacheable requests.
        return RemoteConfig.INSTANCE.getSdkReady().get() || request.isCacheable();
    }

    public final void removeRequest(@Nullable UUID requestId) {
        if (requestId != null) {
            synchronized (lock) {
                if (pendingRequests.containsKey(requestId)) {
                    // The stored request is reset before removal. A null id, or one not in the
                    // map, changes nothing.
                    pendingRequests.get(requestId).reset();
                    pendingRequests.remove(requestId);
                }
            }
        }
    }

    public final <T> void storeIfPersistent(@NonNull AdLoadRequest<T> request) {
        synchronized (lock) {
            // Stores only requests on their first attempt. A call for a later attempt leaves the
            // map as it is.
            if (request.isFirstAttempt()) {
                pendingRequests.put(request.getRequestId(), request);
            }
        }
    }

    /**
     * Builds the task and callback for immediate sends. This callback never removes entries from
     * pendingRequests.
     */
    public final <T> Pair<HttpRequestTask<T>, ResultCallback2<ParsedResponse<T>>> createRequestPair(@NonNull AdLoadRequest<T> request) {

        NetworkRequest<T> networkRequest = request.createLoader();
        /* Prepare runnable network call */
        final HttpRequestTask<T> task = new HttpRequestTask<>(networkRequest, request.getResultClass());

        /* Prepare callback */
        ResultCallback2<ParsedResponse<T>> callback = httpResponse -> {
            // A null response counts an attempt and offers the request for storage before
            // reporting error code 10000.
            if (httpResponse == null) {
                request.incrementAttempts();
                storeIfPersistent(request);
                networkRequest.getCallback().onError(networkRequest.getEndpoint(), 10000, "From some reason no Http Response");
                return;
            }
            if (httpResponse.isSuccess()) {
                networkRequest.getCallback().onSuccess(httpResponse.getBody(), networkRequest.getEndpoint(), httpResponse.getParsed());
                networkRequest.clearCallback();
                request.reset();
            } else {
                networkRequest.getCallback().onError(networkRequest.getEndpoint(), httpResponse.getCode(), httpResponse.getBody());
                // Retryable errors with attempts left keep the callback so a later retry can still
                // report to it. Any other error clears it and resets the request.
                if (httpResponse.isRetryableError() && request.canRetry()) {
                    request.incrementAttempts();
                    storeIfPersistent(request);
                } else {
                    networkRequest.clearCallback();
                    request.reset();
                }
            }
        };

        return new Pair<>(task, callback);
    }

    // Install Google Play services' SSL Provider
    public final void installSecurityProvider(Context context) {

        try {
            // Explicitly call getInstance to load the TLS 1.2 protocol.
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            // This is thrown when the protocol isn't supported.
        }

        // Installs the Google Play services provider asynchronously from the application context.
        // On success, ready is set and the retry task runs once after 1 ms to resend stored
        // requests. A failed install is ignored and leaves ready unchanged.
        ProviderInstaller.installIfNeededAsync(
                context.getApplicationContext(),
                new ProviderInstaller.ProviderInstallListener() {

                    @Override
                    public void onProviderInstalled() {
                        ready.set(true);
                        AdExecutor.getInstance().getExecutor().
                                scheduleRepeating(retryTask, null, 1, TimeUnit.MILLISECONDS, false, TaskThread.BACKGROUND);
                    }

                    @Override
                    public void onProviderInstallFailed(int errorCode, Intent intent) {
                    }
                });

    }
}
