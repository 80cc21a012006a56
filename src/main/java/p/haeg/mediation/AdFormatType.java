package p.haeg.mediation;

/**
 * The creative class of an ad: which kind of payload (JSON, VAST, HTML, native) its network delivered.
 * The key is the number reports carry ("adfc").
 */
public enum AdFormatType {
    INTERSTITIAL_AD_JSON(1),
    INTERSTITIAL_AD_JSON_2(2),
    INTERSTITIAL_VAST(3),
    NATIVE_AD(4),
    NATIVE_BANNER_AD(5),
    NATIVE_CUSTOM_TEMPLATE_AD(6),
    NATIVE_CUSTOM_TEMPLATE_AD_WITH_VIDEO(7),
    NATIVE_VAST(8),
    REWARDED_AD_HTML(9),
    REWARDED_AD_JSON(10),
    REWARDED_AD_JSON_2(11),
    REWARDED_AD_MRAID(12),
    REWARDED_AD_VAST(13),
    REWARDED_INTERSTITIAL_AD_HTML(14),
    UNIFIED_NATIVE_AD(15),
    UNIFIED_NATIVE_AD_WITH_VIDEO(16);

    private final int key;

    AdFormatType(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
