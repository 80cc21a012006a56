/*
 * Feeds AdapterManager a range table and a map of enabled networks directly, without a host, and
 * reads back one status per network. Ranges whose sdk_ver needs a newer SDK must be ignored, and a
 * network mapped to false gets no status at all.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.appharbr.sdk.configuration.model.AdapterStatus;
import com.appharbr.sdk.engine.AdSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The range rules of the ad-network check: ranges for a newer SDK don't count, disabled networks aren't probed. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRangeTest {

    @Test
    public void onlyRangesForThisSdkVersionCountAndDisabledNetworksAreLeftOut() throws Exception {
        JSONObject ranges = new JSONObject("{"
                + "\"ogury\":[{\"ad_ver\":\"4.0.0\",\"sdk_ver\":\"2.0.0\"},{\"ad_ver\":\"5.1.0\",\"sdk_ver\":\"2.24.0\"}],"
                + "\"unity\":[{\"ad_ver\":\"4.9.0\",\"sdk_ver\":\"2.0.0\"},{\"ad_ver\":\"4.13.0\",\"sdk_ver\":\"2.23.0\"}]}");
        AdapterManager.INSTANCE.updateConfig(ranges, new JSONObject("{\"ogury\":true,\"unity\":true,\"admob\":false}"), false);

        // Only the 4.0.0 entry counts, so Ogury's 5.0.0 falls outside the range; had the 2.24.0
        // entry counted, 5.0.0 would fit inside 4.0.0 - 5.1.0.
        assertEquals(AdapterStatus.VERSION_MISMATCH, AdapterManager.INSTANCE.getStatus(AdSdk.OGURY));
        assertEquals(AdapterStatus.COMPLETE, AdapterManager.INSTANCE.getStatus(AdSdk.UNITY));
        // admob is false in the enabled map, so it is never probed and has no status, not even a
        // mismatch.
        assertNull(AdapterManager.INSTANCE.getStatus(AdSdk.ADMOB));
    }
}
