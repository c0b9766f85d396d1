/*
 * Each shadowed native callback is only recorded and printed, never passed on to game code. The
 * static list outlives each test until it is cleared, and CopyOnWriteArrayList lets other threads
 * append while a test reads it.
 */
package com.ralrofen.plugin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game's native library, which can't be had here: Robolectric shadows of the
 * native callbacks of AppLovinWrapper and GooglePlayAuthPlugin that record each call in order,
 * as "name[arguments]", and print it. robolectric.properties registers them for every run.
 */
public class NativeGame {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    static void record(String name, Object... args) {
        String call = name + Arrays.toString(args);
        System.out.println("native: " + call);
        calls.add(call);
    }

    @Implements(AppLovinWrapper.class)
    public static class ShadowAppLovinWrapper {
        @Implementation
        protected static void nativeOnAdDismissed(String ad) {
            record("nativeOnAdDismissed", ad);
        }

        @Implementation
        protected static void nativeOnAdFailedToLoad(String ad, String message) {
            record("nativeOnAdFailedToLoad", ad, message);
        }

        @Implementation
        protected static void nativeOnAdLoaded(String ad) {
            record("nativeOnAdLoaded", ad);
        }

        @Implementation
        protected static void nativeOnReward(String ad, String currency, int amount) {
            record("nativeOnReward", ad, currency, amount);
        }
    }

    @Implements(GooglePlayAuthPlugin.class)
    public static class ShadowGooglePlayAuthPlugin {
        @Implementation
        protected static void nativeOnPlatformConnectPluginInitialized(GooglePlayAuthPlugin instance) {
            record("nativeOnPlatformConnectPluginInitialized", instance);
        }

        @Implementation
        protected static void nativeOnPlatformConnectPluginFailed(int errorCode) {
            record("nativeOnPlatformConnectPluginFailed", errorCode);
        }

        @Implementation
        protected static void nativeOnPlatformConnectPluginLogin(String id, String idToken, String displayName, String profilePictureUri) {
            record("nativeOnPlatformConnectPluginLogin", id, idToken, displayName, profilePictureUri);
        }
    }
}
