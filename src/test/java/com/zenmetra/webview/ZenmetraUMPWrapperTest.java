/*
 * Tests the UMP consent bridge. loadUMP sends TCFStringReceived with a comma-separated consent
 * summary to the named object. canShowAds and canShowPersonalizedAds read the IABTCF keys from the
 * plug-in's shared preferences. The static consentRequired and userChoices fields set up each flow
 * and are cleared, along with the stored consent information, after every test.
 */
package com.zenmetra.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenmetraUMPWrapperTest {
    /**
     * This string is 1149 characters long, and its only '1' is the last character.
     */
    private static final String VENDOR_1149 = "0".repeat(1148) + "1";

    @Before
    public void startGame() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
    }

    @After
    public void forgetConsent() {
        UserMessagingPlatform.consentRequired = false;
        UserMessagingPlatform.userChoices = null;
        UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity).reset();
    }

    @Test
    public void whereConsentIsNotRequiredTheGameHearsSo() {
        UserMessagingPlatform.consentRequired = false;
        new ZenmetraUMPWrapper().loadUMP("mgr", "ca-app-pub-1~2", "", true);

        // When consent is not required, the summary carries only required and gdpr, both false.
        assertArrayEquals(new String[] {"mgr", "TCFStringReceived", "required=false,gdpr=false"}, UnityPlayer.messages.get(0));
    }

    @Test
    public void requiredConsentShowsTheFormAndReportsTheUsersChoices() {
        Map<String, Object> choices = new HashMap<>();
        choices.put("IABTCF_TCString", "CPabc");
        // gdprApplies stored as 1 shows up as gdpr=true in the summary.
        choices.put("IABTCF_gdprApplies", 1);
        choices.put("IABTCF_PurposeConsents", "1111111111");
        choices.put("IABTCF_VendorConsents", VENDOR_1149);
        UserMessagingPlatform.consentRequired = true;
        UserMessagingPlatform.userChoices = choices;
        ZenmetraUMPWrapper ump = new ZenmetraUMPWrapper();
        ump.loadUMP("mgr", "ca-app-pub-1~2", "test-device", true);
        ump.checkConsent();

        String consent = "required=true,tcf=CPabc,gdpr=true,can_show_ads=true,can_show_personalised_ads=true";
        // loadUMP and checkConsent together yield exactly two messages, both with the same
        // summary.
        assertEquals(2, UnityPlayer.messages.size());
        assertArrayEquals(new String[] {"mgr", "TCFStringReceived", consent}, UnityPlayer.messages.get(0));
        assertArrayEquals(new String[] {"mgr", "TCFStringReceived", consent}, UnityPlayer.messages.get(1));
    }

    @Test
    public void legitimateInterestAllowsAdsButNotPersonalisedOnes() {
        SharedPreferences prefs = ZenmetraWebUtils.GetSharedPreferences();
        // Purpose consent is set only at the first position and legitimate interest at others,
        // with the vendor flagged in both strings. With these values ads are allowed but
        // personalised ads are not.
        prefs.edit().putString("IABTCF_PurposeConsents", "1000000000")
                .putString("IABTCF_PurposeLegitimateInterests", "0100001001")
                .putString("IABTCF_VendorConsents", VENDOR_1149)
                .putString("IABTCF_VendorLegitimateInterests", VENDOR_1149).commit();
        ZenmetraUMPWrapper ump = new ZenmetraUMPWrapper();
        assertTrue(ump.canShowAds(prefs));
        assertFalse(ump.canShowPersonalizedAds(prefs));

        // A one-character vendor string does not reach position 1149, so ads are no longer
        // allowed.
        prefs.edit().putString("IABTCF_VendorConsents", "1").putString("IABTCF_VendorLegitimateInterests", "1").commit();
        assertFalse(ump.canShowAds(prefs));
    }
}
