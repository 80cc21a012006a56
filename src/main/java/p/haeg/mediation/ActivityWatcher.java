package p.haeg.mediation;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * Watches which activity displays an ad: starts monitoring it, finishes blocked ad activities and tells
 * the ad's content type.
 */
public interface ActivityWatcher extends AdLoadResult {

    @Nullable
    ViewGroup getContainer();

    void startMonitoring();

    AdContentType getWatchState();

    boolean onAdContent(@Nullable AdContent content);

    void onActivityChanged(@Nullable Activity activity);

    boolean shouldMonitor();

    void release();
}
