/*
 * Shows a full-screen interstitial ad through a passed-in manager at most once per stored date
 * stamp, unless the caller forces it. It turns the manager's handler messages into calls on an
 * optional listener. The stamp is written to shared preferences only when an unforced ad reports
 * being shown.
 */
package com.altato.searchimage.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.rentanix.adlib.AdlibManager;

import java.util.Date;

public class AdlibUtil {
	/**
	 * Returns the manager it was given when an ad was requested, or null when the stored stamp
	 * matches today's and nothing was requested, so callers must check for null.
	 */
	public static AdlibManager ShowFullscreenAD(final Context context, 
													AdlibManager adlibManager,
													final String adExposedMessage, 
													final boolean forceShow, 
													final boolean autoShow, 
													final InterstitialAdListener adListener) {
		
		final SharedPreferences pref = Util.getMultiProcessSharedPreferences(context, "pref");
		
		final String exposeYYYYMMDD = pref.getString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", "");
		final String todayYYYYMMDD = DateFormatUtil.format("yyyyMMdd a", new Date());
		
		// Example: a stored stamp equal to today's skips the request unless forceShow is true.
		if (forceShow || !todayYYYYMMDD.equals(exposeYYYYMMDD)) {
			// The no-argument Handler binds to the calling thread's Looper, so this method must
			// run on a thread that has one.
			Handler interstitialHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what){
						case 8528:
							if (adListener!= null) {
								adListener.onAdShowed();
								
							}
							// Forced showings neither record the stamp nor show the toast, so they
							// do not use up the day's unforced showing.
							if (!forceShow) {
								SharedPreferences.Editor edit = pref.edit();
								edit.putString("FULLSCREEN_AD_EXPOSED_YYYYMMDD", todayYYYYMMDD);
								edit.commit();
								
								if (adExposedMessage != null && !"".equals(adExposedMessage)) {
									Toast.makeText(context, adExposedMessage, Toast.LENGTH_LONG).show();
								}
							}
							
							break;
							
						case 8527:
							if (adListener!= null) {
								adListener.onAdClosed();
							}
							break;

						case 8526:
							if (adListener!= null) {
								adListener.onAdFailed();
								
							}
							break;
					}
				}
			};
			
			if (autoShow) {
				adlibManager.loadFullInterstitialAd(context, interstitialHandler);
				
			}else {
				adlibManager.requestInterstitial(interstitialHandler);
			}
		}else {
			// already shown today
			adlibManager = null;
		}
		
		return adlibManager;
	}
	
	public interface InterstitialAdListener {
		public void onAdFailed();
		
		public void onAdShowed();
		
		public void onAdClosed();
	}
}
