/*
 * Turns a Facebook Audience Network native ad into a JSON object of its display fields. The second
 * toJson instead returns JSON already held by an ad data holder.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookNativeJsonSerializer implements NativeAdExtractor {

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object object) throws JSONException {
        // NativeAd is checked first because it is also a NativeAdBase; checking the base first
        // would drop creativeType.
        if (object instanceof NativeAd) {
            return nativeAdToJson((NativeAd) object);
        } else if (object instanceof NativeAdBase) {
            return baseAdToJson((NativeAdBase) object);
        }
        // Objects of any other type give null rather than an exception.
        return null;
    }

    public final JSONObject nativeAdToJson(@NonNull NativeAd nativeAd) throws JSONException {
        JSONObject data = baseAdToJson(nativeAd);
        // creativeType is added on top of the base fields only for full native ads.
        data.put("creativeType", nativeAd.getAdCreativeType());
        return data;
    }

    public final JSONObject baseAdToJson(NativeAdBase nativeAdBase) throws JSONException {
        JSONObject data = new JSONObject();
        // Image fields store the image's url, or null when there is no image. org.json removes a
        // key that is put with a null value, so absent fields are simply missing.
        data.put("icon", nativeAdBase.getAdIcon() != null ? nativeAdBase.getAdIcon().getUrl() : null);
        data.put("advertiser", nativeAdBase.getAdvertiserName());
        data.put("body", nativeAdBase.getAdBodyText());
        data.put("untrimmedBodyText", nativeAdBase.getAdUntrimmedBodyText());
        data.put("callToActionText", nativeAdBase.getAdCallToAction());
        data.put("headline", nativeAdBase.getAdHeadline());
        data.put("starRating", nativeAdBase.getAdStarRating());
        data.put("choicesIcon", nativeAdBase.getAdChoicesIcon() != null ? nativeAdBase.getAdChoicesIcon().getUrl() : null);
        data.put("choicesImageUrl", nativeAdBase.getAdChoicesImageUrl());
        data.put("choicesLinkUrl", nativeAdBase.getAdChoicesLinkUrl());
        data.put("choicesText", nativeAdBase.getAdChoicesText());
        data.put("coverImage", nativeAdBase.getAdCoverImage() != null ? nativeAdBase.getAdCoverImage().getUrl() : null);
        data.put("linkDescription", nativeAdBase.getAdLinkDescription());
        data.put("socialContext", nativeAdBase.getAdSocialContext());
        data.put("translation", nativeAdBase.getAdTranslation());
        data.put("promotedTranslation", nativeAdBase.getPromotedTranslation());
        data.put("sponsoredTranslation", nativeAdBase.getSponsoredTranslation());
        return data;
    }

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object ad, AdDataHolder<?> data) {
        // Ignores the ad object and returns the holder's data only when it is already a
        // JSONObject, else null.
        if (data.getData() instanceof JSONObject) {
            return (JSONObject) data.getData();
        }
        return null;
    }
}
