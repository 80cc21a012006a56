// Stand-in for Unity Ads, which no reachable registry serves: only what the project calls.
// Host hooks (the same in every ad stand-in): setListener(l) gives the listener; load(creative)
// keeps the creative (HTML, VAST or JSON) in the field "creative" and reports a load;
// show(), click() report those events (a Unity banner reports no close).
package com.unity3d.services.banners;

public class BannerView {
    public final String placementId;
    public IListener listener;
    public String creative;

    public BannerView(String placementId) {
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
