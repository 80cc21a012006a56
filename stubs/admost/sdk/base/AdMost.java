// Stand-in for AdMost, which no reachable registry serves: only what the project calls.
package admost.sdk.base;

public class AdMost {
    private static AdMost instance;

    public static synchronized AdMost getInstance() {
        if (instance == null) instance = new AdMost();
        return instance;
    }

    public String getVersion() {
        return "3.0.0";
    }
}
