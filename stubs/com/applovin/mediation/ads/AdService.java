package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxErrorCode;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AppLovin ad service, whose servers can't be reached here. Robolectric can't
 * instrument the SDK's classes, so MaxAdView, MaxInterstitialAd and MaxRewardedAd in this folder
 * take the place of the SDK's own on the tests' classpath, with only the members that
 * AppLovinWrapper calls; the rest of the SDK stays real. They answer loads and shows as the
 * service does. A test or the example sets noFill (loads then fail with that message) and the
 * reward.
 */
public class AdService {
    public static String noFill;
    public static String rewardLabel = "coins";
    public static int rewardAmount = 1;

    /** An SDK interface whose getters answer the values given by name. */
    static <T> T make(Class<T> type, Object... namesAndValues) {
        Map<Object, Object> values = new HashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            values.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> values.get(method.getName())));
    }

    static MaxAd ad(String adUnitId, String placement) {
        return make(MaxAd.class, "getAdUnitId", adUnitId, "getPlacement", placement);
    }

    /** Answers a load with onAdLoaded, or with onAdLoadFailed under noFill; true when filled. */
    static boolean load(MaxAdListener listener, String adUnitId) {
        // Answers at once, on the caller's thread; the SDK's load answers later.
        if (noFill != null) {
            listener.onAdLoadFailed(adUnitId, make(MaxError.class, "getCode", MaxErrorCode.NO_FILL, "getMessage", noFill));
            return false;
        }
        listener.onAdLoaded(ad(adUnitId, null));
        return true;
    }
}
