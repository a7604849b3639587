// Stand-in for the Adlib SDK's AdlibManager, which no registry here serves. It fetches no ad and
// answers on the given Handler with the codes the SDK uses: 8528 shown, 8527 closed, 8526 failed.
// An interstitial loads when the manager has a key, else fails; a shown one closes at once, as no
// one is there to watch it.
package com.rentanix.adlib;

import android.content.Context;
import android.os.Handler;

public class AdlibManager {
    private static final int SHOWN = 8528;
    private static final int CLOSED = 8527;
    private static final int FAILED = 8526;

    private final String adlibKey;

    public AdlibManager(String adlibKey) {
        this.adlibKey = adlibKey;
    }

    /** Loads an interstitial and shows it. */
    public void loadFullInterstitialAd(Context context, Handler handler) {
        if (hasKey()) {
            handler.sendEmptyMessage(SHOWN);
            handler.sendEmptyMessage(CLOSED);
        } else {
            handler.sendEmptyMessage(FAILED);
        }
    }

    /** Loads an interstitial without showing it; only a failure is answered. */
    public void requestInterstitial(Handler handler) {
        if (!hasKey())
            handler.sendEmptyMessage(FAILED);
    }

    private boolean hasKey() {
        return adlibKey != null && !adlibKey.isEmpty();
    }
}
