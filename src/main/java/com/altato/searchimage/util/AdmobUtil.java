package com.altato.searchimage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

/**
 * Shows AdMob interstitials at most once per stored day key. AmazonAdsUtil reads and writes the
 * same FULLSCREEN_AD_EXPOSED_YYYYMMDD key in the "pref" file.
 */
public class AdmobUtil {

    /**
     * Show full-screen admob ad
     *
     * @param context context
     * @param adUnitID admob ID
     * @param adExposedMessage message to show to user after the ad is opened (ignored in force mode)
     * @param forceShow force to show ad even user has visited ad today
     * @return whether an ad request was started
     */
    private static boolean ShowFullscreenAD(final Context context,
                                            final String adUnitID,
                                            final String adExposedMessage,
                                            final boolean forceShow,
                                            final AdListener adListener) {
        InterstitialAd ad = ShowFullscreenAD(context, adUnitID, adExposedMessage, forceShow, true, adListener);
        return ad != null;
    }

    /**
     * Show full-screen admob ad
     *
     * @param context context
     * @param adUnitID admob ID
     * @param adExposedMessage message to show to user after the ad is opened (ignored in force mode)
     * @param forceShow force to show ad even user has visited ad today
     * @param autoShow automatically show AD when it has loaded, usually set true
     */
    public static InterstitialAd ShowFullscreenAD(final Context context,
                                                  final String adUnitID,
                                                  final String adExposedMessage,
                                                  final boolean forceShow,
                                                  final boolean autoShow,
                                                  final AdListener adListener) {
        SharedPreferences pref = Util.getMultiProcessSharedPreferences(context, "pref");
        String exposeYYYYMMDD = pref.getString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", "");
        // The trailing "a" adds the AM/PM marker, so the key is eight date digits plus that marker
        // and changes at noon. The limit is therefore once per morning and once per afternoon. The
        // marker text follows the default locale.
        String todayYYYYMMDD = DateFormatUtil.format("yyyyMMdd a", new Date());

        InterstitialAd ad = null;
        // Below Gingerbread no request is made and null is returned. An empty stored key never
        // matches today, so a first run always loads.
        if ((forceShow || todayYYYYMMDD.equals(exposeYYYYMMDD) == false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            ad = new InterstitialAd(context);
            ad.setAdUnitId(adUnitID);
            // Final copy for the anonymous listener, since ad is first assigned null.
            final InterstitialAd interstitialAd = ad;
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    if(adListener != null){
                        // Errors from the caller's listener are swallowed so that autoShow and the
                        // exposure record still run.
                        try {
                            adListener.onAdLoaded();
                        } catch(Exception e){}
                    }

                    // With autoShow false, the caller must show the returned ad itself after
                    // onAdLoaded.
                    if(autoShow)
                        interstitialAd.show();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    if(adListener != null){
                        try {
                            adListener.onAdOpened();
                        } catch(Exception e){}
                    }

                    // The key is written on open, not on load, so a failed or unshown load does
                    // not use up the period. Forced shows neither record the key nor show the
                    // toast.
                    if (forceShow == false) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", todayYYYYMMDD);
                        editor.commit();

                        if(adExposedMessage != null && !"".equals(adExposedMessage))
                            Toast.makeText(context, adExposedMessage, Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();

                    if(adListener != null){
                        try {
                            adListener.onAdClosed();
                        }catch(Exception e){}
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    if(adListener != null){
                        try {
                            adListener.onAdFailedToLoad(errorCode);
                        } catch(Exception e){}
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();

                    if(adListener != null){
                        try {
                            adListener.onAdLeftApplication();
                        } catch(Exception e){}
                    }
                }
            });

            ad.loadAd(new AdRequest.Builder().build());
        }

        // Null when skipped; otherwise the ad is returned while it is still loading.
        return ad;
    }
}
