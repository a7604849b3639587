// Stand-in for Amazon Mobile Ads' InterstitialAd, which no registry here serves. It fetches no ad:
// loadAd() answers on the main looper, loaded when an app key was registered, else failed;
// showAd() is true only for a loaded ad not shown yet.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private DefaultAdListener listener;
    private boolean loaded;
    private boolean shown;

    /**
     * The context is ignored, unlike in the SDK, which needs it to show the ad.
     */
    public InterstitialAd(Context context) { }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String appKey = AdRegistration.appKey;
                loaded = appKey != null && !appKey.isEmpty();
                if (listener == null)
                    return;
                if (loaded)
                    listener.onAdLoaded(InterstitialAd.this, new AdProperties());
                else
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError());
            }
        });
        return true;
    }

    public boolean showAd() {
        if (!loaded || shown)
            return false;
        shown = true;
        return true;
    }
}
