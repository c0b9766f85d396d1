/*
 * Forwards the given flag unchanged to the interstitial ad's setShouldOpenLinksInApp and keeps no
 * state of its own.
 */
package com.yandex.mobile.ads.interstitial

internal class YandexAdMobOpenLinksInAppConfigurator {

    fun configureOpenLinksInApp(interstitialAd: InterstitialAd, openLinksInApp: Boolean) {
        interstitialAd.setShouldOpenLinksInApp(openLinksInApp)
    }
}
