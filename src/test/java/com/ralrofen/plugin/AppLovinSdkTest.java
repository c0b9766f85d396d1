/*
 * Runs AppLovinWrapper against the AppLovin SDK with no network. One test waits for the initialize
 * callback; the other expects an interstitial load to end in a failed-load call that NativeGame
 * records. runMainLooperUntil, which Example also uses, does the waiting for both.
 */
package com.ralrofen.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** The wrapper on the real AppLovin SDK, with no ad service stand-in and no network. */
@RunWith(RobolectricTestRunner.class)
public class AppLovinSdkTest {
    private AppLovinWrapper wrapper;

    @Before
    public void setUp() {
        // NativeGame.calls is static, so calls left by earlier tests are cleared first.
        NativeGame.calls.clear();
        wrapper = new AppLovinWrapper(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Polls up to 300 times, 50 ms apart, so for about 15 seconds. Each round runs what was posted
     * to the main looper, and the sleep gives the SDK's own threads time to work; the test fails
     * with "timed out" if done is still false after that.
     */
    static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void initializeRunsCallbackOnceSdkIsInitialized() throws InterruptedException {
        AtomicBoolean initialized = new AtomicBoolean();
        wrapper.initialize(() -> initialized.set(true));
        runMainLooperUntil(initialized::get);
    }

    @Test
    public void interstitialLoadWithoutNetworkReportsFailure() throws InterruptedException {
        wrapper.loadInterstitialAd();
        runMainLooperUntil(() -> !NativeGame.calls.isEmpty());
        assertTrue(NativeGame.calls.get(0), NativeGame.calls.get(0).startsWith("nativeOnAdFailedToLoad[interstitial, "));
    }
}
