// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
// Host hooks: the SDK is static, so they are static here: setListener(l) takes a LevelPlay
// interstitial, rewarded or rewarded-manual listener; load(creative) keeps the creative as the
// AdData server data ("adData", which the SDK's object also holds as the ad it loaded last) and
// reports the ad ready with an AdInfo made from "impressionData" (a host may set it first), and
// keeps a LOADED network instance of it among the instances of the SDK's object (getInstance());
// show(activity) starts ControllerActivity, which reports the ad opened (for an ad Unity serves, adInfo's
// network "unityads", Unity's AdUnitActivity, which does); click(), reward(), close() report those events.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Intent;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import com.ironsource.sdk.controller.ControllerActivity;
import com.unity3d.services.ads.adunit.AdUnitActivity;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    public static Object listener;
    public static ImpressionData impressionData = new ImpressionData(new JSONObject());
    public static AdData adData;
    public static AdInfo adInfo;
    public static final List<NetworkInstance> instances = new CopyOnWriteArrayList<>();

    // The SDK's object (what the backend's "lp" config names): it holds the network instances.
    public final List<NetworkInstance> networkInstances = instances;
    // The ad the SDK loaded last (what a network's adapter reads its bid from).
    private static final AtomicReference<AdData> lastLoaded = new AtomicReference<>();
    public final AtomicReference<AdData> loadedAd = lastLoaded;

    public static IronSource getInstance() {
        return new IronSource();
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return new Placement(placementName);
    }

    public static void setListener(Object levelPlayListener) {
        listener = levelPlayListener;
    }

    public static void load(String creative) {
        adData = new AdData(creative);
        lastLoaded.set(adData);
        adInfo = new AdInfo(impressionData);
        instances.add(new NetworkInstance(impressionData, NetworkInstance.State.LOADED));
        if (listener instanceof LevelPlayInterstitialListener) ((LevelPlayInterstitialListener) listener).onAdReady(adInfo);
        if (listener instanceof LevelPlayRewardedVideoListener) ((LevelPlayRewardedVideoListener) listener).onAdAvailable(adInfo);
        if (listener instanceof LevelPlayRewardedVideoManualListener) ((LevelPlayRewardedVideoManualListener) listener).onAdReady(adInfo);
    }

    public static void show(Activity activity) {
        if (adInfo != null && "unityads".equals(adInfo.getAdNetwork())) {
            AdUnitActivity.shown = IronSource::opened;
            activity.startActivity(new Intent(activity, AdUnitActivity.class));
            return;
        }
        activity.startActivity(new Intent(activity, ControllerActivity.class));
    }

    public static void opened() {
        if (listener instanceof LevelPlayInterstitialListener) {
            ((LevelPlayInterstitialListener) listener).onAdOpened(adInfo);
            ((LevelPlayInterstitialListener) listener).onAdShowSucceeded(adInfo);
        }
        if (listener instanceof LevelPlayRewardedVideoListener) ((LevelPlayRewardedVideoListener) listener).onAdOpened(adInfo);
        if (listener instanceof LevelPlayRewardedVideoManualListener) ((LevelPlayRewardedVideoManualListener) listener).onAdOpened(adInfo);
    }

    public static void click() {
        Placement placement = new Placement(adInfo.impressionData.placement);
        if (listener instanceof LevelPlayInterstitialListener) ((LevelPlayInterstitialListener) listener).onAdClicked(adInfo);
        if (listener instanceof LevelPlayRewardedVideoListener) ((LevelPlayRewardedVideoListener) listener).onAdClicked(placement, adInfo);
        if (listener instanceof LevelPlayRewardedVideoManualListener) ((LevelPlayRewardedVideoManualListener) listener).onAdClicked(placement, adInfo);
    }

    public static void reward() {
        Placement placement = new Placement(adInfo.impressionData.placement);
        if (listener instanceof LevelPlayRewardedVideoListener) ((LevelPlayRewardedVideoListener) listener).onAdRewarded(placement, adInfo);
        if (listener instanceof LevelPlayRewardedVideoManualListener) ((LevelPlayRewardedVideoManualListener) listener).onAdRewarded(placement, adInfo);
    }

    public static void close() {
        if (listener instanceof LevelPlayInterstitialListener) ((LevelPlayInterstitialListener) listener).onAdClosed(adInfo);
        if (listener instanceof LevelPlayRewardedVideoListener) ((LevelPlayRewardedVideoListener) listener).onAdClosed(adInfo);
        if (listener instanceof LevelPlayRewardedVideoManualListener) ((LevelPlayRewardedVideoManualListener) listener).onAdClosed(adInfo);
    }
}
