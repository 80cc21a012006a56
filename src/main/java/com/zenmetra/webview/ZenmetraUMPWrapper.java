package com.zenmetra.webview;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ZenmetraUMPWrapper {

    private ConsentForm mConsentForm;
    
    private ConsentInformation consentInformation;
    private ConsentRequestParameters params;
    private String ZenmetraManagerName;

    public void loadUMP(String managerName, String admobapplicationId, String testDeviceHash, boolean reset){

        ZenmetraManagerName = managerName;

        UnityPlayer.currentActivity.getApplicationContext();
        if (!testDeviceHash.isEmpty()) {
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(UnityPlayer.currentActivity)
                    .addTestDeviceHashedId(testDeviceHash)
                    .build();
            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setConsentDebugSettings(debugSettings)
                    .setAdMobAppId(admobapplicationId)
                    .build();

        }
        else{
            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .setAdMobAppId(admobapplicationId)
                    .build();
        }


        consentInformation = UserMessagingPlatform.getConsentInformation(UnityPlayer.currentActivity);

        if (reset){
            reset();
        }
        else{
            checkConsent();
        }
    }

    public void checkConsent() {

        consentInformation.requestConsentInfoUpdate(
                UnityPlayer.currentActivity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {

                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {

                            SharedPreferences prefs = ZenmetraWebUtils.GetSharedPreferences();
                            UnityPlayer.UnitySendMessage(ZenmetraManagerName, "TCFStringReceived", "required=false,gdpr=" + isGDPR(prefs));
                        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            SharedPreferences prefs = ZenmetraWebUtils.GetSharedPreferences();
                            String consentstr = prefs.getString("IABTCF_TCString",null);
                            UnityPlayer.UnitySendMessage(ZenmetraManagerName, "TCFStringReceived", "required=true,tcf="+consentstr+",gdpr=" + isGDPR(prefs) + ",can_show_ads=" + canShowAds(prefs) + ",can_show_personalised_ads=" + canShowPersonalizedAds(prefs));
                        } else {
                            if (consentInformation.isConsentFormAvailable()) {
                                loadForm(false);
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e("debug", "error on getting consent "+ formError.getErrorCode() + " : "+formError.getMessage());
                    }
                });
    }

    public void reset(){
        consentInformation.reset();

        checkConsent();
    }

    public void loadForm(boolean formShown) {
        UserMessagingPlatform.loadConsentForm(
                UnityPlayer.currentActivity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        mConsentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            mConsentForm.show(
                                    UnityPlayer.currentActivity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            loadForm(true);
                                        }
                                    });
                        }


                        if (formShown){

                            SharedPreferences prefs = ZenmetraWebUtils.GetSharedPreferences();
                            String consentstr = ZenmetraWebUtils.GetConsentString();
                            UnityPlayer.UnitySendMessage(ZenmetraManagerName, "TCFStringReceived", "required=true,tcf="+consentstr+",gdpr=" + isGDPR(prefs) + ",can_show_ads=" + canShowAds(prefs) + ",can_show_personalised_ads=" + canShowPersonalizedAds(prefs));
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e("debug", "error on loading consent form "+ formError.getErrorCode() + " : "+formError.getMessage());
                    }
                }
        );
    }

    public boolean isGDPR(SharedPreferences prefs){
        return  prefs.getInt("IABTCF_gdprApplies", 0) == 1;
    }


    /**
     * Check if the user has provided consent to show ads.
     *
     * @param prefs The SharedPreferences object.
     * @return True (false) if the user (not) provided the consent.
     */
    public boolean canShowAds(SharedPreferences prefs) {
        String purposeConsent = prefs.getString(
                "IABTCF_PurposeConsents", "");
        String vendorConsent = prefs.getString(
                "IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString(
                "IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString(
                "IABTCF_PurposeLegitimateInterests", "");

        // Check vendor consent and legitimate interest for vendor ID 1149
        boolean hasVendorConsent = hasAttribute(vendorConsent, 1149);
        boolean hasVendorLI = hasAttribute(vendorLI, 1149);

        // Check if the user has provided consent for purpose 1
        boolean hasConsentForStorageAndSelection = hasConsentFor(
                Collections.singletonList(1), purposeConsent, hasVendorConsent);
        // Check if the user has provided consent or is entitled to a legitimate interest for other required purposes
        boolean hasConsentOrLegitimateInterestForOtherPurposes = hasConsentOrLegitimateInterestFor(
                Arrays.asList(2, 7, 10), purposeConsent, purposeLI,
                hasVendorConsent, hasVendorLI);

        return hasConsentForStorageAndSelection && hasConsentOrLegitimateInterestForOtherPurposes;
    }


    /**
     * Check if the user has provided consent to show personalized ads.
     *
     * @param prefs The SharedPreferences object.
     * @return True (false) if the user (not) provided the consent.
     */
    public boolean canShowPersonalizedAds(SharedPreferences prefs) {
        String purposeConsent = prefs.getString(
                "IABTCF_PurposeConsents", "");
        String vendorConsent = prefs.getString(
                "IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString(
                "IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString(
                "IABTCF_PurposeLegitimateInterests", "");

        // Check vendor consent and legitimate interest for vendor ID 1149
        boolean hasVendorConsent = hasAttribute(vendorConsent, 1149);
        boolean hasVendorLI = hasAttribute(vendorLI, 1149);

        // Check if the user has provided consent for each specific purpose
        // (purposes 1, 3, and 4)
        boolean hasConsentForSpecificPurposes = hasConsentFor(
                Arrays.asList(1, 3, 4), purposeConsent, hasVendorConsent);
        // Check if the user has provided consent or is entitled to a legitimate interest for other required purposes
        boolean hasConsentOrLegitimateInterestForOtherPurposes = hasConsentOrLegitimateInterestFor(
                Arrays.asList(2, 7, 9, 10), purposeConsent, purposeLI,
                hasVendorConsent, hasVendorLI);

        return hasConsentForSpecificPurposes && hasConsentOrLegitimateInterestForOtherPurposes;
    }


    /**
     * Check if the user has provided consent for a specific attribute.
     *
     * @param str       The consent or legitimate interest string.
     * @param position  The position of the attribute.
     * @return True (false) if the user (not) provided the consent.
     */
    private boolean hasAttribute(String str, int position) {
        if (str.length() < position) {
            return false;
        }
        return str.charAt(position - 1) == '1';
    }


    /**
     * Check if the user has provided consent for a specific set of attributes.
     *
     * @param positions        The positions of the attributes.
     * @param purposeConsent   The purpose consent string.
     * @param hasVendorConsent True (false) if vendor consent has been granted (not granted).
     * @return True (false) if the user has (not) provided consent for the set.
     */
    private boolean hasConsentFor(
            List<Integer> positions,
            String purposeConsent,
            boolean hasVendorConsent
    ) {
        for (int position : positions) {
            if (!hasAttribute(purposeConsent, position)) {
                return false;
            }
        }
        return hasVendorConsent;
    }


    /**
     * Check if the user has provided consent or is entitled to a legitimate
     * interest for a specific set of attributes.
     *
     * @param positions        The positions of the attributes.
     * @param purposeConsent   The purpose consent string.
     * @param purposeLI        The legitimate interest consent string.
     * @param hasVendorConsent True (false) if vendor consent has been granted (not granted).
     * @param hasVendorLI      True (false) if vendor legitimate interest has been granted (not granted).
     * @return True (false) if the user has (not) provided consent to the set.
     */
    private boolean hasConsentOrLegitimateInterestFor(
            List<Integer> positions,
            String purposeConsent,
            String purposeLI,
            boolean hasVendorConsent,
            boolean hasVendorLI
    ) {
        for (int position : positions) {
            boolean hasLI = hasAttribute(purposeLI, position) && hasVendorLI;
            boolean hasConsent = hasAttribute(purposeConsent, position) && hasVendorConsent;
            if (!(hasLI || hasConsent)) {
                return false;
            }
        }
        return true;
    }
}
