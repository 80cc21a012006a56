// Stand-in for IronSource / LevelPlay, which no reachable registry serves: only what the project calls.
// The Activity an interstitial or rewarded ad shows in: IronSource.show(activity) starts it; it keeps the
// ad's AdData, shows the bid's creative (adMarkup -> seatbid.bid[0].adm) in a WebView and reports the ad
// opened when it resumes.
package com.ironsource.sdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import org.json.JSONObject;

import java.net.URLDecoder;

public class ControllerActivity extends Activity {
    public AdData adData;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adData = IronSource.adData;
        webView = new WebView(this);
        webView.loadDataWithBaseURL(null, page(adData.getServerData()), "text/html", "utf-8", null);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.opened();
    }

    private static String page(String serverData) {
        try {
            JSONObject markup = new JSONObject(URLDecoder.decode(new JSONObject(serverData).optString("adMarkup"), "utf-8"));
            return markup.getJSONObject("seatbid").getJSONArray("bid").getJSONObject(0).optString("adm");
        } catch (Exception e) {
            return serverData;
        }
    }
}
