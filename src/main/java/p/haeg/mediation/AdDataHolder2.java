/*
 * Collects a JSON description of a native ad and a markup value pulled out of it. setRef builds
 * the JSON once through AdMetadataJsonBuilder, using the reflection id from nativeConfig and the
 * network details from adSource, and records whether it contains a VAST video. resolveMarkup runs
 * the configured regex over text found in the ad object and caches the result in adMarkup.
 * adSource is the GAM native adapter, fetched at construction and again by clear(); reset() drops
 * the cached JSON and markup so both can be rebuilt.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.applovin.mediation.MaxAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDataHolder2 implements AdDataHolder<Object> {
	public final AdSdk sdk;
	public final AdFormat adFormat;
	public JSONObject responseJson;
	public final NativeAdReflectionIds nativeConfig;
	public boolean hasVast;
	/**
	 * Read by setRef, extractMarkup, wrapNativeAd and extractValue; it is always the GAM NATIVE
	 * adapter cast to GamNativeConfig, whatever sdk and adFormat hold.
	 */
	public GamNativeConfig adSource;
	/**
	 * Cached result of resolveMarkup; while non-empty it is returned as is until reset() nulls it.
	 */
	public String adMarkup;

	public AdDataHolder2(AdSdk sdk, AdFormat adFormat, NativeAdReflectionIds jsonKay) {
		this.sdk = sdk;
		this.adFormat = adFormat;
		// Runs before nativeConfig is assigned, which is harmless because initAdSource only sets
		// adSource.
		initAdSource();
		this.nativeConfig = jsonKay;
	}

	@Override
	public void setRef(@NonNull WeakReference<Object> adRef) {
		// The JSON is built once; later refs are ignored until reset() clears responseJson.
		if (responseJson != null) {
			return;
		}

		responseJson = AdMetadataJsonBuilder.build(nativeConfig.getJsonReflectionId(), adRef.get(), adSource.getAdNetworkDetails().getMe(), adSource.getAdNetworkDetails().getKeys(), adSource.getAdNetworkDetails().getActualMd(sdk, adFormat));

		if (responseJson == null) {
			return;
		}
		try {
			// hasVast becomes true only when "video" is an object with a "vast_xml" key; if
			// "video" is not an object, getJSONObject throws, the exception is logged and hasVast
			// keeps its previous value.
			if (responseJson.has("video") && responseJson.getJSONObject("video").has("vast_xml")) {
				hasVast = true;
			} else {
				hasVast = false;
			}
		} catch (JSONException e) {
			Logger2.logException(e);
		}
	}

	public String resolveMarkup(@Nullable Object adObject) {
		if (!TextUtils.isEmpty(adMarkup)) {
			return adMarkup;
		}
		// Because && short-circuits, the instanceof checks against these types run only when the
		// classes are present.
		boolean hasGAMNativeAd = AdUtils.isClassPresentCached("com.google.android.gms.ads.nativead.NativeAd");
		boolean hasGAMCustomNativeAd = AdUtils.isClassPresentCached("com.google.android.gms.ads.nativead.NativeCustomFormatAd");
		if ((hasGAMNativeAd || hasGAMCustomNativeAd) && (adObject instanceof NativeAd || adObject instanceof NativeCustomFormatAd)) {
			extractMarkup(adObject);
		} else if (AdUtils.isClassPresentCached("com.applovin.mediation.MaxAd") && adObject instanceof MaxAd) {
			// A MAX ad is first swapped for the GAM native ad it holds, when one is found, so the
			// same extraction applies.
			extractMarkup(wrapNativeAd(adObject, hasGAMNativeAd, hasGAMCustomNativeAd));
		}
		return adMarkup;
	}

	/**
	 * Unlike clear(), which only refetches adSource, this drops the cached data so setRef and
	 * resolveMarkup rebuild it.
	 */
	public void reset() {
		responseJson = null;
		adMarkup = null;
	}

	public final void initAdSource() {
		this.adSource = (GamNativeConfig) AdConfigManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.NATIVE);
	}

	@Override
	public Object getData() {
		return responseJson;
	}

	public boolean hasVideo() {
		return hasVast;
	}

	@Override
	public void clear() {
		initAdSource();
	}

	public final void extractMarkup(Object nativeAd) {
		// A null result leaves any earlier adMarkup untouched.
		String uncleanAdMarkup = adSource.findMatchingCid(nativeAd, sdk, AdFormat.NATIVE);
		if (uncleanAdMarkup != null) {
			adMarkup = extractValue(uncleanAdMarkup);
		}
	}

	// Looks up the GAM native ad held inside the given ad object; falls back to the object itself.
	public final Object wrapNativeAd(Object adObject, boolean hasGAMNativeAd, boolean hasGAMCustomNativeAd) {
		Object result = adObject;
		// The custom-format lookup runs only when this first condition fails, that is when
		// NativeAd is absent or no object reflection id is set.
		if (hasGAMNativeAd && nativeConfig.getObjectReflectionId() != null) {
			NativeAd nativeAd = ReflectionUtils.findInstance(nativeConfig.getObjectReflectionId(), NativeAd.class, adObject, adSource.getMediaDisplayMode());
			if (nativeAd != null) {
				result = nativeAd;
			}
		} else if (hasGAMCustomNativeAd && nativeConfig.getCustomObjectReflectionId() != null) {
			NativeCustomFormatAd customNativeAd = ReflectionUtils.findInstance(nativeConfig.getCustomObjectReflectionId(), NativeCustomFormatAd.class, adObject, adSource.getMediaDisplayMode());
			if (customNativeAd != null) {
				result = customNativeAd;
			}
		}
		return result;
	}

	// Returns the part after '=' of the first match of the configured pattern.
	@Nullable
	public final String extractValue(@NonNull String response) {
		String result = null;
		// The pattern is compiled from the current config on each call; for a first match
		// "cid=abc" the split gives ["cid", "abc"] and "abc" is returned.
		Pattern p = Pattern.compile(adSource.getCurrentCid().getReg());
		Matcher m = p.matcher(response);
		if (m.find() && m.group(0) != null) {
			String[] splits = m.group(0).split("=");
			result = splits[1];
		}
		return result;
	}
}
