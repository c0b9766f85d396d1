/*
 * Wraps the AppLovin MAX SDK so native code can drive one banner, one interstitial and one
 * rewarded ad, and it reports ad events back through the static native methods at the end. The
 * constructor selects the MAX mediation provider and builds all three ad objects with their
 * listeners. initialize separately starts the SDK and runs a callback once the SDK reports it is
 * ready. For the banner, setupBannerAd attaches the view hidden, loadBannerAd fetches an ad, and
 * showBannerAd reveals it and resumes auto-refresh; recreateBannerAd repeats that sequence on a
 * new view. The context is cast to Activity throughout, so it must be one.
 */
package com.ralrofen.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.EvolveGames.RalroFen.R;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinWrapper {
    private final static String TAG = "AppLovinPlugin";
    private MaxInterstitialAd mInterstitialAd;
    private MaxAdView mBannerAdView;
    private MaxRewardedAd mRewardedAd;
    private Context mContext;
    /**
     * Banner readiness flag, set true by the banner's load callback and false on load failure or
     * recreation. isBannerAdLoaded reads this flag, while the other two formats are asked for
     * readiness directly.
     */
    private AtomicBoolean mAdViewLoaded;
    /**
     * Stored by setupBannerAd and run on every banner display; recreateBannerAd passes it on to
     * the new view so it survives recreation.
     */
    private Runnable mOnBannerShown;

    public AppLovinWrapper(Context context) {
        mContext = context;
        mAdViewLoaded = new AtomicBoolean();
        // The mediation provider is set before any ad object is created.
        AppLovinSdk.getInstance(mContext).setMediationProvider("max");
        createInterstitialAd();
        createRewardedAd();
        createBannerAd();
    }

    private void createBannerAd() {
        String bannerId = mContext.getString(R.string.applovin_banner_ad_unit_id);
        mBannerAdView = new MaxAdView(bannerId, (Activity) mContext);
        MaxAdViewAdListener adViewAdListener = new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdCollapsed(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                mAdViewLoaded.set(true);
                nativeOnAdLoaded(mContext.getString(R.string.admob_banner_name));
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
                if (mOnBannerShown != null) {
                    mOnBannerShown.run();
                }
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                mAdViewLoaded.set(false);
                nativeOnAdFailedToLoad(mContext.getString(R.string.admob_banner_name), error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
            }
        };
        mBannerAdView.setListener(adViewAdListener);
    }

    private void createInterstitialAd() {
        String interstitialId = mContext.getString(R.string.applovin_interstitial_ad_unit_id);
        mInterstitialAd = new MaxInterstitialAd(interstitialId, (Activity) mContext);
        mInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
                nativeOnAdLoaded(mContext.getString(R.string.admob_interstitial_name));
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                nativeOnAdDismissed(mContext.getString(R.string.admob_interstitial_name));
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                nativeOnAdFailedToLoad(mContext.getString(R.string.admob_interstitial_name), error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
            }
        });
    }

    private void createRewardedAd() {
        String rewardedId = mContext.getString(R.string.applovin_rewarded_ad_unit_id);
        mRewardedAd = MaxRewardedAd.getInstance(rewardedId, (Activity) mContext);
        mRewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onAdLoaded(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdHidden(@NonNull MaxAd ad) {
                // Rewarded dismiss and reward events are identified by the ad's placement, which
                // is the string given to showRewardedAd, rather than by a string resource as the
                // other formats are.
                nativeOnAdDismissed(ad.getPlacement());
            }

            @Override
            public void onAdClicked(@NonNull MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
            }

            @Override
            public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
            }

            @Override
            public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
                nativeOnReward(ad.getPlacement(), reward.getLabel(), reward.getAmount());
            }
        });
    }

    static public String getVersion() {
        return AppLovinSdk.VERSION;
    }

    /**
     * Converts the banner format's adaptive size for this activity from dp to pixels; for example,
     * an adaptive height of 50 dp at density 2.0 gives 100 px. Returns -1 when there is no banner
     * view.
     */
    public int getBannerViewHeightInPixels() {
        if (mBannerAdView != null) {
            AppLovinSdkUtils.Size size = mBannerAdView.getAdFormat().getAdaptiveSize((Activity) mContext);
            return AppLovinSdkUtils.dpToPx(mContext, size.getHeight());
        } else {
            return -1;
        }
    }

    /**
     * Uses the same conversion as the height getter, applied to the adaptive width, and also
     * returns -1 when there is no banner view.
     */
    public int getBannerViewWidthInPixels() {
        if (mBannerAdView != null) {
            AppLovinSdkUtils.Size size = mBannerAdView.getAdFormat().getAdaptiveSize((Activity) mContext);
            return AppLovinSdkUtils.dpToPx(mContext, size.getWidth());
        } else {
            return -1;
        }
    }

    void hideBannerAd() {
        if (mBannerAdView != null) {
            // The extra parameter is set before stopAutoRefresh so the SDK may pause refreshing
            // right away. GONE also removes the view from layout space.
            mBannerAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            mBannerAdView.setVisibility(View.GONE);
            mBannerAdView.stopAutoRefresh();
        }
    }

    /**
     * The SDK configuration passed to the listener is ignored; only the optional callback runs.
     */
    void initialize(Runnable onInitialized) {
        AppLovinSdk.initializeSdk(mContext, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                if (onInitialized != null) {
                    onInitialized.run();
                }
            }
        });
    }

    boolean isBannerAdHasFocus() {
        return mBannerAdView.hasFocus();
    }

    boolean isBannerAdLoaded() {
        return mAdViewLoaded.get();
    }

    boolean isInterstitialAdLoaded() {
        return mInterstitialAd.isReady();
    }

    boolean isRewardedAdLoaded() {
        return mRewardedAd.isReady();
    }

    void loadBannerAd() {
        if (mBannerAdView != null) {
            mBannerAdView.loadAd();
        }
    }

    void loadInterstitialAd() {
        mInterstitialAd.loadAd();
    }

    void loadRewardedAd() {
        mRewardedAd.loadAd();
    }

    /**
     * Removes the old view from the layout before destroying it and clears the loaded flag so no
     * stale readiness is reported. It then builds a fresh view with a new listener. setupBannerAd
     * leaves the new banner hidden, so the caller still needs showBannerAd after the load to
     * display it.
     */
    void recreateBannerAd(ViewGroup contentView) {
        if (mBannerAdView != null) {
            contentView.removeView(mBannerAdView);
            mBannerAdView.destroy();
        }
        mAdViewLoaded.set(false);
        createBannerAd();
        setupBannerAd(contentView, mOnBannerShown);
        loadBannerAd();
    }

    /**
     * The mute setting is applied on the activity's UI thread; the final parameter lets the posted
     * task capture it.
     */
    public void setAppMuted(final boolean muted) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AppLovinSdk.getInstance(mContext).getSettings().setMuted(muted);
            }
        };
        ((Activity) mContext).runOnUiThread(task);
    }

    public void setAppVolume(float volume) {
        // Ignore
    }

    /**
     * Relies on the banner view already existing, and must run before showBannerAd because this is
     * what attaches the view to contentView. The banner spans the full width at the top. Its
     * height comes from the standard banner's adaptive size converted to pixels. The banner is
     * hidden as soon as it is added, so nothing shows until showBannerAd.
     */
    void setupBannerAd(ViewGroup contentView, Runnable onBannerShown) {
        mOnBannerShown = onBannerShown;
        mBannerAdView.setExtraParameter("adaptive_banner", "true");
        int heightDp = MaxAdFormat.BANNER.getAdaptiveSize((Activity) mContext).getHeight();
        int heightPx = AppLovinSdkUtils.dpToPx(mContext, heightDp);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx, Gravity.TOP);
        contentView.addView(mBannerAdView, params);
        hideBannerAd();
    }

    void showBannerAd() {
        if (mBannerAdView != null) {
            mBannerAdView.setVisibility(View.VISIBLE);
            mBannerAdView.startAutoRefresh();
        }
    }

    /**
     * Does nothing when the interstitial is not ready, so a premature call produces no dismiss
     * callback. Shown ads use the fixed placement AL_Interstitial.
     */
    void showInterstitialAd() {
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            mInterstitialAd.showAd("AL_Interstitial");
        }
    }

    /**
     * The argument becomes the placement, which the rewarded listener later passes to
     * nativeOnAdDismissed and nativeOnReward. Nothing happens if the ad is not ready.
     */
    void showRewardedAd(String ad) {
        if (mRewardedAd != null) {
            if (mRewardedAd.isReady()) {
                mRewardedAd.showAd(ad);
            }
        }
    }

    /**
     * Implemented in native code.
     */
    private static native void nativeOnAdDismissed(String ad);
    private static native void nativeOnAdFailedToLoad(String ad, String message);
    private static native void nativeOnAdLoaded(String ad);
    private static native void nativeOnReward(String ad, String currency, int amount);
}
