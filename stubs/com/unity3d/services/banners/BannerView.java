// Stand-in for Unity Ads, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML) in the field "creative", renders it in a WebView child and reports a load;
// show(), click() report those events (a Unity banner reports no close).
package com.unity3d.services.banners;

import android.content.Context;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class BannerView extends RelativeLayout {
    public final String placementId;
    public IListener listener;
    public String creative;

    public BannerView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load(String creative) {
        this.creative = creative;
        WebView webView = new WebView(getContext());
        webView.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        removeAllViews();
        addView(webView);
        if (listener != null) listener.onBannerLoaded(this);
    }

    public void show() {
        if (listener != null) listener.onBannerShown(this);
    }

    public void click() {
        if (listener != null) listener.onBannerClick(this);
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerView);

        void onBannerShown(BannerView bannerView);

        void onBannerClick(BannerView bannerView);

        void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo);

        void onBannerLeftApplication(BannerView bannerView);
    }
}
