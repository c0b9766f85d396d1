package com.ralrofen.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.AdService;
import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The ad jobs as the game drives them, with the ad service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinWrapperTest {
    private Activity activity;
    private ViewGroup content;
    private AppLovinWrapper wrapper;

    @Before
    public void setUp() {
        // Both are static: unless they are reset, one test's recorded calls or no-fill message
        // would carry into the next.
        NativeGame.calls.clear();
        AdService.noFill = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        wrapper = new AppLovinWrapper(activity);
    }

    /**
     * Compares the whole ordered list, so an extra or missing callback also fails; with no
     * arguments it asserts that none arrived.
     */
    private static void assertCalls(String... calls) {
        assertEquals(Arrays.asList(calls), NativeGame.calls);
    }

    @Test
    public void bannerLoadsShowsHidesAndIsRecreated() {
        AtomicInteger shown = new AtomicInteger();
        wrapper.setupBannerAd(content, shown::incrementAndGet);
        assertEquals(1, content.getChildCount());
        View banner = content.getChildAt(0);
        // The banner is the content view's only child, placed at the top, 50 px high and 320 px
        // wide, and it stays hidden until shown.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.TOP, params.gravity);
        assertEquals(50, params.height);
        assertEquals(50, wrapper.getBannerViewHeightInPixels());
        assertEquals(320, wrapper.getBannerViewWidthInPixels());
        assertEquals(View.GONE, banner.getVisibility());

        wrapper.loadBannerAd();
        assertCalls("nativeOnAdLoaded[banner]");
        assertTrue(wrapper.isBannerAdLoaded());
        wrapper.showBannerAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, shown.get());
        assertFalse(wrapper.isBannerAdHasFocus());
        wrapper.hideBannerAd();
        assertEquals(View.GONE, banner.getVisibility());

        // Recreating puts a new hidden view in place of the old one and loads it at once, hence
        // the second nativeOnAdLoaded; the show callback given at setup still runs, taking the
        // count to 2.
        wrapper.recreateBannerAd(content);
        assertEquals(1, content.getChildCount());
        assertNotSame(banner, content.getChildAt(0));
        assertEquals(View.GONE, content.getChildAt(0).getVisibility());
        assertCalls("nativeOnAdLoaded[banner]", "nativeOnAdLoaded[banner]");
        wrapper.showBannerAd();
        assertEquals(2, shown.get());
    }

    @Test
    public void failedLoadsReportNameAndMessage() {
        // No show callback is given, since this test never shows the banner.
        wrapper.setupBannerAd(content, null);
        wrapper.loadBannerAd();
        // From here on, each load fails: the banner that had filled is now reported as not loaded,
        // and each failure carries the ad's name and the service's message.
        AdService.noFill = "No fill";
        wrapper.loadBannerAd();
        assertFalse(wrapper.isBannerAdLoaded());
        wrapper.loadInterstitialAd();
        assertFalse(wrapper.isInterstitialAdLoaded());
        assertCalls("nativeOnAdLoaded[banner]", "nativeOnAdFailedToLoad[banner, No fill]",
                "nativeOnAdFailedToLoad[interstitial, No fill]");
    }

    @Test
    public void interstitialShowsOnlyWhenLoaded() {
        // A show before any load reports nothing.
        wrapper.showInterstitialAd();
        assertCalls();
        wrapper.loadInterstitialAd();
        assertTrue(wrapper.isInterstitialAdLoaded());
        // A show uses the ad up, so it is no longer loaded, and the dismissal is reported under
        // the name interstitial.
        wrapper.showInterstitialAd();
        assertFalse(wrapper.isInterstitialAdLoaded());
        assertCalls("nativeOnAdLoaded[interstitial]", "nativeOnAdDismissed[interstitial]");
    }

    @Test
    public void rewardedShowReportsRewardThenDismissedWithPlacement() {
        AdService.rewardLabel = "gems";
        AdService.rewardAmount = 5;
        wrapper.showRewardedAd("level_end");
        assertCalls();
        wrapper.loadRewardedAd();
        assertTrue(wrapper.isRewardedAdLoaded());
        wrapper.showRewardedAd("level_end");
        // The second show reports nothing because the first used the ad up; the reward and the
        // dismissal both carry the placement rather than the ad's name.
        wrapper.showRewardedAd("level_end");
        assertCalls("nativeOnReward[level_end, gems, 5]", "nativeOnAdDismissed[level_end]");
    }

    @Test
    public void setAppMutedMutesAndUnmutesTheSdk() {
        wrapper.setAppMuted(true);
        // The looper is idled before each check, so the setting may be applied by a task posted to
        // the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLovinSdk.getInstance(activity).getSettings().isMuted());
        wrapper.setAppMuted(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppLovinSdk.getInstance(activity).getSettings().isMuted());
        assertEquals("13.1.0", AppLovinWrapper.getVersion());
    }
}
