// Stand-in for the AdMob SDK's InterstitialAdLoadCallback (no usable play-services-ads in the
// registry); not the real SDK.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: InterstitialAd) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
