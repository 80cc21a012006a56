/*
 * Turns native ads from Google Mobile Ads into flat JSON objects holding their text and image
 * fields. toJson picks a mapper from the ad's runtime type: standard NativeAd and custom-format
 * ads are covered, and anything else gives null. The two-argument toJson ignores the ad and
 * returns the holder's data only if it is already a JSONObject.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdJsonMapper2 implements NativeAdExtractor {

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object adObject) throws JSONException {
        if (adObject instanceof NativeAd) {
            return nativeAdToJson((NativeAd) adObject);
        } else if (adObject instanceof NativeCustomFormatAd) {
            return customFormatToJson((NativeCustomFormatAd) adObject);
        }
        return null;
    }

    @Nullable
    @Override
    public JSONObject toJson(@NonNull Object adObject, AdDataHolder adDataHolder) {
        if (adDataHolder.getData() instanceof JSONObject) {
            return (JSONObject) adDataHolder.getData();
        }
        return null;
    }

    public final JSONObject nativeAdToJson(@NonNull NativeAd nativeAd) throws JSONException {
        JSONObject json = new JSONObject();
        NativeAd.Image icon = nativeAd.getIcon();
        // JSONObject.put with a null value removes the key, so any field the ad lacks is simply
        // left out of the result.
        json.put("icon", icon != null ? icon.getUri() : null);
        json.put("advertiser", nativeAd.getAdvertiser());
        json.put("body", nativeAd.getBody());
        json.put("callToActionText", nativeAd.getCallToAction());
        json.put("headline", nativeAd.getHeadline());
        json.put("price", nativeAd.getPrice());
        json.put("starRating", nativeAd.getStarRating());
        json.put("store", nativeAd.getStore());

        List<NativeAd.Image> images = nativeAd.getImages();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                // Images are keyed by their position in the list as "0", "1" and so on, at the top
                // level next to the named fields.
                json.put(String.valueOf(i), images.get(i).getUri());
            }
        }

        return json;
    }

    public final JSONObject customFormatToJson(NativeCustomFormatAd customAd) throws JSONException {
        JSONObject json = new JSONObject();

        List<String> availableAssetNames = customAd.getAvailableAssetNames();
        for (int i = 0; i < availableAssetNames.size(); i++) {
            // Each asset name gives up to two keys. For example, asset "Headline" gives
            // "Headline_text", plus "Headline_image" only when an image exists under that name.
            json.put(availableAssetNames.get(i) + "_text", customAd.getText(availableAssetNames.get(i)));
            NativeAd.Image currentImage = customAd.getImage(availableAssetNames.get(i));
            if (currentImage != null) {
                json.put(availableAssetNames.get(i) + "_image", currentImage.getUri());
            }
        }

        return json;
    }
}
