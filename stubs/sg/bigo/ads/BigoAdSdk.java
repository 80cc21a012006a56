// Stand-in for the Bigo Ads SDK entry class (no reachable registry serves the SDK).
package sg.bigo.ads;

public class BigoAdSdk {
    public static final String SDK_VERSION_NAME = "4.9.1";

    public static String getSDKVersionName() {
        return SDK_VERSION_NAME;
    }
}
