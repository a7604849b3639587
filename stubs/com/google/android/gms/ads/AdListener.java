// Stand-in for Google Mobile Ads' AdListener, which no registry here serves: the events that
// InterstitialAd below reports, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() { }

    public void onAdOpened() { }

    public void onAdClosed() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdLeftApplication() { }
}
