package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

/** Stand-in for the SDK's banner view (see AdService): a loaded banner is displayed when shown. */
public class MaxAdView extends RelativeLayout {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private boolean loaded;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        // The service's tuning flags (adaptive size, refresh pause) change nothing here.
    }

    public MaxAdFormat getAdFormat() {
        return MaxAdFormat.BANNER;
    }

    public void loadAd() {
        loaded = AdService.load(listener, adUnitId);
    }

    public void startAutoRefresh() {
        if (loaded && getVisibility() == VISIBLE) {
            listener.onAdDisplayed(AdService.ad(adUnitId, null));
        }
    }

    /**
     * Does nothing here; the SDK's banner stops refreshing.
     */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        loaded = false;
    }
}
