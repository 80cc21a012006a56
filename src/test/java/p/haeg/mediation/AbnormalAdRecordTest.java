/*
 * Records a force-closed ad end to end: a started SDK host, an event bus with an
 * AdFeatureController built on it, and ad events published one at a time. After the close the test
 * polls local storage for the row keyed by the creative id and checks its killed, clicked and
 * closed flags and its session id. The running session's ad must not appear among the ads queued
 * for upload.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd;
import com.appharbr.sdk.storage.AHStorage;
import com.appharbr.sdk.storage.db.entities.DataConvertorAbNormal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AbnormalAdRecordTest {

    /**
     * Started inside the test and stopped after it, so the host's background work doesn't outlive
     * the test.
     */
    private final SdkHost host = new SdkHost();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    /** The ad SDK's events come one after another. */
    private static void publish(EventBus bus, AdEvent event, Object data) throws InterruptedException {
        // The flag is set from the bus's completion callback; awaiting it keeps the next event
        // from being published before this one is handled, since the order params, displayed,
        // clicked, force-closed, closed matters.
        AtomicBoolean done = new AtomicBoolean();
        bus.publishWithCallback(event, data, () -> { done.set(true); return kotlin.Unit.INSTANCE; });
        assertTrue(SdkHost.await(done::get));
    }

    @Test
    public void aForceClosedAdIsRecordedWhenItClosesAndKeptForTheNextSession() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));
        EventBus bus = new EventBus(ScopeHolder.INSTANCE.getLazyScope());
        // The controller isn't kept by the test; only its effect on storage is checked.
        new AdFeatureController(new AdConfig5(bus, ScopeHolder.INSTANCE.getLazyScope(), AdSdk.ADMOB, Collections.emptyList(),
                AdFormat.INTERSTITIAL, AdSdk.ADMOB, "unit-1"));
        AdContent content = new AdContent("unit-1", AdSdk.ADMOB);
        // This custom id is the cid the storage query below matches.
        content.setCustomId("creative-9");

        publish(bus, AdEvent.ON_PARAMS_READY, content);
        publish(bus, AdEvent.ON_AD_DISPLAYED, null);
        publish(bus, AdEvent.ON_AD_CLICKED, null);
        publish(bus, AdEvent.AFTER_AD_FORCE_CLOSED, null);
        publish(bus, AdEvent.ON_AD_CLOSED, null);

        DbQuery rows = new DbQuery(new StringBuilder("SELECT * FROM abnormal_table WHERE cid = ?"), new String[]{"creative-9"});
        // The row is written asynchronously after the close, so storage is polled until exactly
        // one row exists; a second row for the same creative would fail this wait.
        assertTrue(SdkHost.await(() -> AHStorage.getInstance().queryList(rows, new DataConvertorAbNormal()).size() == 1));
        AbNormalAd ad = AHStorage.getInstance().queryList(rows, new DataConvertorAbNormal()).get(0);
        assertTrue(ad.getKilled() && ad.getClicked() && ad.getClosed());
        // pimp_id holds the session UUID the ad was recorded in; the upload test stores a
        // different value to get a row counted as recent.
        assertEquals(SdkSession.INSTANCE.getSessionUuid().toString(), ad.getPimp_id());
        // Ads of the running session are not uploaded yet.
        assertTrue(AbnormalAdStore.getInstance().queryRecentAds().second.isEmpty());
    }
}
