// Stand-in for myTarget's banner view (no reachable registry serves the SDK).
// Host hooks: new MyTargetView(context, slotId); setListener(l); hostLoad(creative, page) keeps the HTML
// creative in `adBanner`, renders it in the page (a WebView the host gives, added to the view) and calls
// onLoad (an empty creative: onNoAd); hostShow/hostClick call onShow / onClick.
package com.my.target.ads;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.my.target.common.models.AdBanner;
import com.my.target.common.models.IAdLoadingError;

public class MyTargetView extends FrameLayout {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    public final int slotId;
    private AdBanner adBanner;
    private MyTargetViewListener listener;

    public MyTargetView(Context context, int slotId) {
        super(context);
        this.slotId = slotId;
    }

    public MyTargetViewListener getListener() {
        return listener;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public AdBanner getAdBanner() {
        return adBanner;
    }

    public void hostLoad(String creative, WebView page) {
        if (creative == null || creative.isEmpty()) {
            listener.onNoAd(() -> "no ad", this);
            return;
        }
        adBanner = new AdBanner(creative);
        page.loadDataWithBaseURL(null, creative, "text/html", "utf-8", null);
        addView(page);
        listener.onLoad(this);
    }

    public void hostShow() {
        listener.onShow(this);
    }

    public void hostClick() {
        listener.onClick(this);
    }
}
