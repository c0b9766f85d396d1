package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

/** Stand-in (see AdService): what the interstitial and the rewarded ad share. */
abstract class FullscreenAd {
    private final String adUnitId;
    MaxAdListener listener;
    private boolean ready;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        ready = AdService.load(listener, adUnitId);
    }

    public boolean isReady() {
        return ready;
    }

    /** A show: displayed, the reward for a rewarded ad, then hidden; the ad is used up. */
    public void showAd(String placement) {
        ready = false;
        MaxAd ad = AdService.ad(adUnitId, placement);
        listener.onAdDisplayed(ad);
        if (listener instanceof MaxRewardedAdListener) {
            MaxReward reward = AdService.make(MaxReward.class,
                    "getLabel", AdService.rewardLabel, "getAmount", AdService.rewardAmount);
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, reward);
        }
        // Hidden comes at once, not when a user closes the ad.
        listener.onAdHidden(ad);
    }
}
