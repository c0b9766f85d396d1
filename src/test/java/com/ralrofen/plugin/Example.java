/*
 * Walks through one session of the native part: initialize, a banner, an interstitial, a rewarded
 * ad and muting, then a Google sign-in and sign-out through the SignInService provider. The
 * printed lines show the order in which the callbacks arrive.
 */
package com.ralrofen.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.applovin.mediation.ads.AdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The start: does the game's native part on a Robolectric Activity, with the stand-ins of stubs/,
 * running the main looper as a device would; NativeGame prints each callback as it arrives.
 * Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppLovinWrapper ads = new AppLovinWrapper(activity);
        AtomicBoolean initialized = new AtomicBoolean();
        ads.initialize(() -> initialized.set(true));
        // Blocks for up to about 15 seconds, until the initialize callback has run, before any ad
        // call.
        AppLovinSdkTest.runMainLooperUntil(initialized::get);
        System.out.println("initialized, AppLovin SDK " + AppLovinWrapper.getVersion());

        // The banner goes into the Activity's content view, and the callback prints once the
        // banner is shown.
        ads.setupBannerAd(activity.findViewById(android.R.id.content), () -> System.out.println("banner shown"));
        ads.loadBannerAd();
        ads.showBannerAd();
        System.out.println("banner " + ads.getBannerViewWidthInPixels() + "x" + ads.getBannerViewHeightInPixels() + " px");
        ads.hideBannerAd();
        ads.loadInterstitialAd();
        ads.showInterstitialAd();
        // Set before the rewarded show, so the reward callback carries gems and 10.
        AdService.rewardLabel = "gems";
        AdService.rewardAmount = 10;
        ads.loadRewardedAd();
        ads.showRewardedAd("daily_bonus");
        ads.setAppMuted(true);

        // The provider is installed before the plug-in logs in; without it, login fails with code
        // 2, as GooglePlayAuthPluginTest shows.
        SignInService.install(activity);
        SignInService.accounts.add(new SignInService.Account("player-1", "Player One", "https://pictures.test/p1.png", true));
        GooglePlayAuthPlugin auth = new GooglePlayAuthPlugin(activity);
        auth.login();
        // Login and logout finish through the main looper, so it is idled after each one before
        // isLoggedIn is read.
        shadowOf(Looper.getMainLooper()).idle();
        auth.logout();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("logged in after logout: " + auth.isLoggedIn());
    }
}
