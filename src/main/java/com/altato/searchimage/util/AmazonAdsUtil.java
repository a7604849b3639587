/*
 * Shows Amazon full-screen interstitials at most once per AM/PM half-day, tracked by a stamp saved
 * in the "pref" preferences under FULLSCREEN_AD_EXPOSED_YYYYMMDD. The Activity overload checks
 * that stamp, builds an ad whose listener forwards events to the caller and, when autoShow is set,
 * calls the Context overload as soon as the ad loads. The Context overload shows an already loaded
 * ad and writes the stamp only when the show succeeds and was not forced. A stamp is never written
 * by loading alone, so an ad that fails to load leaves the half-day unused.
 */
package com.altato.searchimage.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;

import java.util.Date;

public class AmazonAdsUtil {
    /**
     * Shows a loaded interstitial ad and, unless forced, records today as the exposure date.
     */
    public static boolean ShowFullscreenAD(final Context context,
                                           final InterstitialAd interstitialAd,
                                           final String adExposedMessage,
                                           final boolean force) {
        // The date is recorded only when showAd shows the ad, so a false result leaves the period
        // unused.
        boolean show = interstitialAd.showAd();

        // Forced shows skip the stamp, so they never use up the half-day slot of a normal show.
        if(show && force == false) {
            SharedPreferences pref = Util.getMultiProcessSharedPreferences(context, "pref");
            SharedPreferences.Editor editor = pref.edit();

            // The "a" in the pattern adds the AM/PM marker, so the stamp changes at noon and at
            // midnight and a later non-forced request can show again.
            String todayYYYYMMDD = DateFormatUtil.format("yyyyMMdd a", new Date());
            editor.putString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", todayYYYYMMDD);
            editor.commit();

            // The toast appears only for a non-null, non-empty message, and only for non-forced
            // shows.
            if(adExposedMessage != null && !"".equals(adExposedMessage))
                Toast.makeText(context, adExposedMessage, Toast.LENGTH_LONG).show();
        }

        return show;
    }

    /**
     * Loads an interstitial ad unless one was already exposed today (or forceShow is set).
     *
     * @return the loading ad, or null if none was requested or loading failed
     */
    public static InterstitialAd ShowFullscreenAD(final Activity activity,
                                                  final String appKey,
                                                  final String adExposedMessage,
                                                  final boolean forceShow,
                                                  final boolean autoShow,
                                                  final DefaultAdListener adListener) {
        SharedPreferences pref = Util.getMultiProcessSharedPreferences(activity, "pref");
        // The default "" never equals a formatted stamp, so a device with no stamp yet always
        // passes the check below.
        String exposeYYYYMMDD = pref.getString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", "");
        String todayYYYYMMDD = DateFormatUtil.format("yyyyMMdd a", new Date());

        // Loading starts when forced, or when the saved stamp differs from the current half-day.
        if (forceShow || todayYYYYMMDD.equals(exposeYYYYMMDD) == false) {
            // Declared final so the listener below can hand this same ad to the Context overload
            // once it loads.
            final InterstitialAd interstitialAd = new InterstitialAd(activity);
            interstitialAd.setListener(new DefaultAdListener() {
                @Override
                public void onAdLoaded(Ad ad, AdProperties adProperties) {
                    super.onAdLoaded(ad, adProperties);

                    if(adListener != null){
                        // The caller's listener hears about the load before the ad is shown.
                        adListener.onAdLoaded(ad, adProperties);
                    }

                    // forceShow is passed on, so an automatic show records the stamp under the
                    // same rule as a manual one.
                    if(autoShow)
                        ShowFullscreenAD(activity, interstitialAd, adExposedMessage, forceShow);
                }

                @Override
                public void onAdFailedToLoad(Ad ad, AdError adError) {
                    super.onAdFailedToLoad(ad, adError);

                    if(adListener != null){
                        adListener.onAdFailedToLoad(ad, adError);
                    }
                }

                @Override
                public void onAdDismissed(Ad ad) {
                    super.onAdDismissed(ad);

                    if(adListener != null){
                        adListener.onAdDismissed(ad);
                    }
                }
            });

            try {
                // The app key is set again on every call, just before loadAd.
                AdRegistration.setAppKey(appKey);
                boolean success = interstitialAd.loadAd();

                // A false result from loadAd falls through to the null return, so the caller holds
                // no ad whose load never started.
                if (success) {
                    return interstitialAd;
                }
            } catch (Exception e) {
                // Exceptions from setting the key or loading are only printed, and the method
                // returns null.
                e.printStackTrace();
            }
        }

        return null;
    }
}
