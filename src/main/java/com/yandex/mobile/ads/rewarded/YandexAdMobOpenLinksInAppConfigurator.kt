/*
 * Forwards the given flag unchanged to the rewarded ad's setShouldOpenLinksInApp and keeps no
 * state of its own.
 */
package com.yandex.mobile.ads.rewarded

internal class YandexAdMobOpenLinksInAppConfigurator {

    fun configureOpenLinksInApp(rewardedAd: RewardedAd, openLinksInApp: Boolean) {
        rewardedAd.setShouldOpenLinksInApp(openLinksInApp)
    }
}
