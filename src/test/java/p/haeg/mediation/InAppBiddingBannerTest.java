package p.haeg.mediation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adsbynimbus.openrtb.response.BidResponse;
import com.adsbynimbus.request.NimbusResponse;
import com.amazon.device.ads.DTBAdResponse;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app bidding banners: an Ad Manager banner whose line item a Nimbus or Amazon bid won carries the
 * bid's id in its targeting; the SDK matches it to the app's bid and checks the banner's page as that
 * bidder's ad, reporting the bid's creative id.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppBiddingBannerTest {

    static final String MARKUP = "<html><body><a href=\"https://bad-ads.example/landing\">Buy</a></body></html>";

    /** Ad Manager's banner as it keeps the ad response: the line item's targeting keys. */
    static class BidWon extends AdManagerAdView {
        final String adResponse;

        BidWon(String targeting) {
            super(RuntimeEnvironment.getApplication());
            adResponse = "{\"targeting\":\"" + targeting + "\"}";
        }
    }

    /** The app's bids: one bidder's winning object for every ad unit. */
    static class Bids implements InAppBidding {
        final Object nimbus, amazon;

        Bids(Object nimbus, Object amazon) {
            this.nimbus = nimbus;
            this.amazon = amazon;
        }

        public Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId) { return null; }
        public Object getAmazonObject(AdFormat adFormat, String mediationAdUnitId) { return amazon; }
        public Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId) { return nimbus; }
    }

    private final SdkHost host = new SdkHost();
    private final PageStandIn page = new PageStandIn();
    private final List<AdIncidentInfo> blocked = new CopyOnWriteArrayList<>();

    @After
    public void stop() throws Exception {
        host.stop();
    }

    @Test
    public void theWinningBidsPageIsBlockedAndReportedAsTheBiddersAd() throws Exception {
        host.start(true);
        assertTrue(SdkHost.await(host.initialized::get));

        BidResponse nimbus = new BidResponse("static", "nimbus-cr-1", "auction-1");
        nimbus.hostLoad(MARKUP);
        load(new BidWon("na_id=auction-1&na_bid=2.50"), new Bids(new NimbusResponse(nimbus), null));
        assertEquals("nimbus-cr-1 NIMBUS https://bad-ads.example/landing", lastReport());

        // A video bid: its VAST is checked, the banner's page (the player) holds no link.
        BidResponse video = new BidResponse("video", "nimbus-cr-2", "auction-2");
        video.hostLoad(PrebidAdsTest.VAST);
        load(new BidWon("na_id=auction-2&na_bid=2.50"), new Bids(new NimbusResponse(video), null));
        assertEquals("nimbus-cr-2 NIMBUS https://bad-ads.example/v.mp4", lastReport());

        DTBAdResponse amazon = new DTBAdResponse("slot-1");
        amazon.hostLoad(MARKUP, "bid-7", "amazon-cr-1");
        load(new BidWon("amzn_b=bid-7&amzn_h=aax.example"), new Bids(null, amazon));
        assertEquals("amazon-cr-1 AMAZON https://bad-ads.example/landing", lastReport());
    }

    private void load(AdManagerAdView banner, InAppBidding bids) throws InterruptedException {
        int before = blocked.size(), reports = host.backend.received("/api/report").size();
        banner.setAdUnitId("/123/banner");
        banner.setAdSize(new AdSize(320, 50));
        AppHarbr.addBanner(AdSdk.GAM, banner, null, blocked::add, bids);
        banner.loadAd(MARKUP, new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", Collections.emptyList()));
        assertEquals("BLOCKED", page.answerUntilBlocked(banner, banner, AdFormat.BANNER));
        assertTrue(SdkHost.await(() -> blocked.size() == before + 1 && host.backend.received("/api/report").size() > reports));
        assertArrayEquals(new AdBlockReason[]{AdBlockReason.ADULT_CONTENT}, blocked.get(before).getBlockReasons());
    }

    /** The creative id, the advertiser and the matched link of the last report the backend received. */
    private String lastReport() {
        List<backend.BackendStandIn.Received> reports = host.backend.received("/api/report");
        String body = URLDecoder.decode(reports.get(reports.size() - 1).body, StandardCharsets.UTF_8);
        return body.replaceAll("(?s).*&cid=([^&]*).*", "$1") + " " + body.replaceAll("(?s).*\"adv\":\"([^\"]*)\".*", "$1")
                + " " + body.replaceAll("(?s).*&r=([^&]*).*", "$1");
    }
}
