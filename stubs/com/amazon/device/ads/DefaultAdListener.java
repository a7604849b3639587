// Stand-in for Amazon Mobile Ads' DefaultAdListener, which no registry here serves: the events that
// InterstitialAd below reports, each doing nothing unless overridden.
package com.amazon.device.ads;

/**
 * Lacks the SDK listener's expand and collapse events.
 */
public class DefaultAdListener {
    public void onAdLoaded(Ad ad, AdProperties adProperties) { }

    public void onAdFailedToLoad(Ad ad, AdError adError) { }

    public void onAdDismissed(Ad ad) { }
}
