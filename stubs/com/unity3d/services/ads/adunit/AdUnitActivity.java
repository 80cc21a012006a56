// Stand-in for Unity Ads, which no reachable registry serves: only what the project calls.
// The Activity Unity's full-screen ads show in: it shows Unity's WebView (the current WebViewApp's, which
// holds the ad's page) and, once resumed, reports the ad shown to the one that started it ("shown", set by
// a mediator's show, e.g. IronSource.show for an ad Unity serves).
package com.unity3d.services.ads.adunit;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.unity3d.services.core.webview.WebView;
import com.unity3d.services.core.webview.WebViewApp;

public class AdUnitActivity extends Activity {
    public static Runnable shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView page = WebViewApp.getCurrentApp().getWebView();
        if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
        setContentView(page);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shown != null) shown.run();
    }
}
