// Stand-in for myTarget's banner view (no reachable registry serves the SDK).
// Host hooks: new MyTargetView(slotId); setListener(l); hostLoad(creative) keeps the HTML creative in
// `adBanner` and calls onLoad (an empty creative: onNoAd); hostShow/hostClick call onShow / onClick.
package com.my.target.ads;

import com.my.target.common.models.AdBanner;
import com.my.target.common.models.IAdLoadingError;

public class MyTargetView {
    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(IAdLoadingError error, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    public final int slotId;
    private AdBanner adBanner;
    private MyTargetViewListener listener;

    public MyTargetView(int slotId) {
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

    public void hostLoad(String creative) {
        if (creative == null || creative.isEmpty()) {
            listener.onNoAd(() -> "no ad", this);
            return;
        }
        adBanner = new AdBanner(creative);
        listener.onLoad(this);
    }

    public void hostShow() {
        listener.onShow(this);
    }

    public void hostClick() {
        listener.onClick(this);
    }
}
