/*
 * Checks the upload of stored abnormal ads: a row tagged with another session's id is stored, then
 * sendAbNormalAds runs twice against the host's backend, first failing and then succeeding. The
 * row survives the failed upload, and is removed only after the backend accepts it.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlinx.coroutines.Dispatchers;

@RunWith(RobolectricTestRunner.class)
public class AbnormalAdUploadTest {

    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void adsOfEarlierSessionsAreUploadedAndRemovedOnlyWhenTheBackendTakesThem() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        AbNormalAd ad = new AbNormalAd();
        ad.setImp_id("imp-1");
        // A pimp_id other than the running session's UUID lets the row show up in queryRecentAds'
        // second list, as the count right after shows.
        ad.setPimp_id("earlier-session");
        ad.setCreative_id("creative-7");
        ad.setUnit_id("unit-1");
        ad.setDisplay_time(1000L);
        ad.setKilled(true);
        AbnormalAdStore.getInstance().recordAbnormalAd(ad);
        assertEquals(1, AbnormalAdStore.getInstance().queryRecentAds().second.size());

        // While set, the backend fails the upload: the first send below reaches "/api/abnormal"
        // yet the row stays.
        host.backend.failing = "/abnormal";
        AdLoadScheduler.INSTANCE.sendAbNormalAds(Dispatchers.getIO());
        assertTrue(SdkHost.await(() -> host.backend.received("/api/abnormal").size() == 1));
        // A failed upload has no event to wait for, so the sleep gives a late delete time to
        // happen before the row is counted again.
        Thread.sleep(500);
        assertEquals(1, AbnormalAdStore.getInstance().queryRecentAds().second.size());

        host.backend.failing = null;
        AdLoadScheduler.INSTANCE.sendAbNormalAds(Dispatchers.getIO());
        assertTrue(SdkHost.await(() -> AbnormalAdStore.getInstance().queryRecentAds().second.isEmpty()));
        // Index 1 is the second, successful upload, and its body carries the stored creative id.
        assertTrue(host.backend.received("/api/abnormal").get(1).body.contains("creative-7"));
    }
}
