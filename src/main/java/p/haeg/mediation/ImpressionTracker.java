/*
 * Pulls creative details out of a CampaignEx tied to a loaded ad and exposes them as ad data.
 * loadCampaign finds the campaign, either as the object itself or by a ReflectionUtils search
 * through it. It then caches the html, creative id, request id and a JSON form. getType,
 * getVersion, getSessionId and getData only read those cached fields, and onDestroy drops them,
 * which lets a later loadCampaign search again.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ImpressionTracker extends BaseAdData<Object> {

    public final BaseConfig adProvider;
    public final AdSdk sdk;
    public final AdFormat adFormat;
    public final AdObjectType cidType;
    public CampaignEx campaign;
    public String requestId;
    public String creativeId;
    public String adHtml;
    public JSONObject jsonData;

    public ImpressionTracker(BaseConfig provider, AdSdk sdk, AdFormat format, AdObjectType cidType) {
        this.adProvider = provider;
        this.sdk = sdk;
        this.adFormat = format;
        this.cidType = cidType;
    }

    @Override
    public void clear() {

    }

    @Override
    @NonNull
    public AdContentType getType() {
        if (jsonData == null) {
            return AdContentType.UNKNOWN;
        }
        // Only a nativeVideoTracking key marks the ad as video; any other JSON, or none, counts as
        // UNKNOWN.
        if (jsonData.has("nativeVideoTracking")) {
            return AdContentType.VIDEO;
        }
        return AdContentType.UNKNOWN;
    }

    @NonNull
    @Override
    public String getVersion() {
        // Never returns null: an unset or empty creative id becomes the empty string.
        return TextUtils.isEmpty(creativeId) ? "" : creativeId;
    }

    @Nullable
    @Override
    public String getSessionId() {
        // The session id slot carries the campaign's ad html.
        return adHtml;
    }

    @Override
    public Object getData() {
        return jsonData;
    }

    @Override
    public void onDestroy() {
        campaign = null;
        jsonData = null;
        requestId = null;
        creativeId = null;
        adHtml = null;
    }

    @Nullable
    public String getRequestId() {
        return requestId;
    }

    @Override
    public void setRef(@NonNull WeakReference<Object> object) {
        // Once a campaign has been found, later calls return at once until onDestroy clears it.
        if (this.campaign != null) {
            return;
        }
        // Skips all work when the CampaignEx class is absent at runtime.
        if (!AdUtils.isClassPresentCached("com.mbridge.msdk.foundation.entity.CampaignEx")) {
            return;
        }
        try {
            if (object.get() instanceof CampaignEx) {
                this.campaign = (CampaignEx) object.get();
            } else {
                // The search depth is the configured depth for this sdk and format minus two, but
                // never below 5. For example, a configured 9 gives 7, and a configured 4 gives 5.
                this.campaign = ReflectionUtils.findInstance(cidType, CampaignEx.class, object.get(), Math.max(adProvider.getConfigDetails().getActualMd(sdk, adFormat) - 2, 5));
            }

            if (this.campaign == null) {
                return;
            }
            this.adHtml = this.campaign.getAdHtml();
            // Fall back to the campaign id when no creative id is set
            if (this.campaign.getCreativeId() == 0) {
                this.creativeId = this.campaign.getId();
            } else {
                this.creativeId = String.valueOf(this.campaign.getCreativeId());
            }
            this.requestId = this.campaign.getRequestId();
            // The JSON form is built last, so getType changes only after every earlier field was
            // set without throwing.
            this.jsonData = JsonUtils.toJsonObject(this.campaign, new CampaignSerializationStrategy());
        } catch (Exception exception) {
            // Any failure is logged and swallowed; fields set before the failure keep their
            // values.
            Logger2.logException(exception);
        }
    }
}
