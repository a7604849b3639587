// Stand-in for Amazon Mobile Ads' AdRegistration, which no registry here serves: holds the app key
// that InterstitialAd's loads need.
package com.amazon.device.ads;

public class AdRegistration {
    static String appKey;

    public static void setAppKey(String appKey) {
        AdRegistration.appKey = appKey;
    }
}
