package p.haeg.mediation;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's own MAX listener in the tests of networks served inside MAX: it records each load and show. */
final class MaxApp implements MaxRewardedAdListener {

    final List<String> heard = new CopyOnWriteArrayList<>();

    public void onUserRewarded(MaxAd ad, MaxReward reward) { }
    public void onAdLoaded(MaxAd ad) { heard.add("loaded " + ad.getAdUnitId()); }
    public void onAdDisplayed(MaxAd ad) { heard.add("shown " + ad.getAdUnitId()); }
    public void onAdHidden(MaxAd ad) { }
    public void onAdClicked(MaxAd ad) { }
    public void onAdLoadFailed(String adUnitId, MaxError error) { }
    public void onAdDisplayFailed(MaxAd ad, MaxError error) { }
}
