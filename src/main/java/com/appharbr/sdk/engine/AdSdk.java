/*
 * Maps each ad network or mediation the SDK knows to three keys: a numeric id, a display name and
 * a lower-case name. Every lookup goes through a valueFrom overload. The id lookup scans all
 * constants and returns null for an unknown id. The name lookup drops spaces, ignores case, tries
 * both the lower-case name and the constant name, and falls back to NONE. The array lookup maps
 * ids in order and skips unknown ones.
 */
package com.appharbr.sdk.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad networks and mediators the SDK knows. The id is the number the backend uses, the lower-case
 * name is the key of the network's section in the remote configuration.
 */
public enum AdSdk {
    /**
     * NONE is what the name lookup returns when nothing matches, so an unknown name reads as no
     * network rather than null.
     */
    NONE(0, "None", "none"),
    ADMOB(1, "AdMob", "admob"),
    GAM(2, "GAM", "gam"),
    MAX(3, "MAX", "max"),
    APPLOVIN(4, "AppLovin", "applovin"),
    IRONSOURCE(5, "ironSource", "ironsource"),
    LEVELPLAY(6, "LevelPlay", "levelplay"),
    UNITY(7, "Unity", "unity"),
    FACEBOOK(8, "Facebook", "facebook"),
    INMOBI(9, "InMobi", "inmobi"),
    CHARTBOOST(10, "Chartboost", "chartboost"),
    MYTARGET(11, "myTarget", "mytarget"),
    YANDEX(12, "Yandex", "yandex"),
    PANGLE(13, "Pangle", "pangle"),
    FYBER(14, "Fyber", "fyber"),
    MINTEGRAL(15, "Mintegral", "mintegral"),
    VUNGLE(16, "Vungle", "vungle"),
    ADCOLONY(17, "AdColony", "adcolony"),
    BID_MACHINE(18, "BidMachine", "bidmachine"),
    BIGO_ADS(19, "Bigo Ads", "bigoads"),
    MOLOCO(20, "Moloco", "moloco"),
    PREBID(21, "Prebid", "prebid"),
    AMAZON(22, "Amazon", "amazon"),
    NIMBUS(23, "Nimbus", "nimbus"),
    ADMOST(24, "AdMost", "admost"),
    GRAVITE(25, "Gravite", "gravite"),
    MESON(26, "Meson", "meson"),
    XMEDIATOR(27, "XMediator", "xmediator"),
    APPODEAL(28, "Appodeal", "appodeal"),
    AUTOMATTIC(29, "Automattic", "automattic"),
    CUSTOM(30, "Custom", "custom"),
    OGURY(31, "Ogury", "ogury");

    /**
     * The id lookup returns the first constant with a matching id, so a new constant that reuses
     * an id would never be found by id.
     */
    private final int id;
    private final String displayName;
    private final String lowerCaseName;

    AdSdk(int id, String displayName, String lowerCaseName) {
        this.id = id;
        this.displayName = displayName;
        this.lowerCaseName = lowerCaseName;
    }

    public int getId() {
        return id;
    }

    /**
     * getName returns the display name, the same value as getDisplayName, not the enum constant's
     * name().
     */
    @NonNull
    public String getName() {
        return displayName;
    }

    @NonNull
    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public String getLowerCaseName() {
        return lowerCaseName;
    }

    /** The network with this id, or null for an id this version doesn't know. */
    public static AdSdk valueFrom(int id) {
        for (AdSdk sdk : values()) {
            if (sdk.id == id) {
                return sdk;
            }
        }
        return null;
    }

    /** The network whose name matches, ignoring case and spaces; NONE when there is none. */
    @NonNull
    public static AdSdk valueFrom(@Nullable String name) {
        if (name != null) {
            // Only spaces are removed, so "Ab Cd" becomes "AbCd", while tabs or underscores stay
            // in the key.
            String key = name.replace(" ", "");
            for (AdSdk sdk : values()) {
                // Checking name() as well lets the constant spelling match: a key with an
                // underscore matches through name(), and the same key without it matches through
                // the lower-case name.
                if (sdk.lowerCaseName.equalsIgnoreCase(key) || sdk.name().equalsIgnoreCase(key)) {
                    return sdk;
                }
            }
        }
        return NONE;
    }

    @NonNull
    public static List<AdSdk> valueFrom(@NonNull int[] ids) {
        // The list keeps the order of the ids and any duplicates; an empty array gives an empty
        // list.
        List<AdSdk> sdks = new ArrayList<>();
        for (int id : ids) {
            AdSdk sdk = valueFrom(id);
            if (sdk != null) {
                sdks.add(sdk);
            }
        }
        return sdks;
    }
}
