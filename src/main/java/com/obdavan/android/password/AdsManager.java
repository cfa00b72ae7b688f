package com.obdavan.android.password;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fingersoft.android.loginbook.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obdavan.android.password.ui.base.PasswordLockListener;
import com.obdavan.android.password.ui.base.UnlockCallback;
import com.obdavan.android.util.ViewUtils;

/**
 * Shows a banner, plus an interstitial on every adsShowFrequency-th unlock, counted per key in
 * preferences.
 */
public class AdsManager implements PasswordLockListener {

	private AdView bannerAd = null;
	private InterstitialAd interstitialAd = null;
	private String adKey;
	private UnlockCallback pendingCallback = null;
	
	private void loadInterstitial() {
		if(interstitialAd != null) {
			AdRequest adRequest = new AdRequest.Builder().
					build();
			interstitialAd.loadAd(adRequest);
		}
	}

	@Override
	public void onPaused() {
		if(bannerAd != null) {
			bannerAd.pause();
		}
		
	}

	@Override
	public void onAttached(Activity activity) {
		ViewGroup container = activity.findViewById(R.id.google_ads_container);
		if(container != null) {
			bannerAd = new AdView(activity);
			bannerAd.setAdSize(AdSize.SMART_BANNER);
			bannerAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			container.addView(bannerAd);
			ViewUtils.setVisibility(container, View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
		}
	}

	@Override
	public void showDialog(Activity activity, String key, int adsShowFrequency) {
		/*
		 * Note: here we do not increase the counter. 
		 * It is increased in setUnlockCallback.
		 */
		adKey = key;
		// Example with frequency 3: counters 0 and 1 return here and setUnlockCallback raises them
		// to 1 and 2; at 2, 2+1 is not below 3, so the ad loads.
		int counter = PreferencesHelper.getInt(PasswordApplication.getInstance(), key, 0);
		if(counter + 1 < adsShowFrequency) {
			// no need to do more action.
			return;
		}
		
		// Reused while still unclosed; onAdClosed clears it so the next due unlock builds a new
		// one.
		if(interstitialAd == null) {
			interstitialAd = new InterstitialAd(activity);
			interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					if(pendingCallback != null) {
						// Resetting the counter only after the ad was shown and closed means a due
						// ad that failed to load stays due next time.
						PreferencesHelper.putString(PasswordApplication.getInstance(), adKey, "0");
						UnlockCallback theCallback = pendingCallback;
						pendingCallback = null;
						interstitialAd = null;
						theCallback.onSuccess();
					}
				}
			});
		}
		loadInterstitial();
	}

	@Override
	public void setUnlockCallback(UnlockCallback callback) {
		// let's consider some cases:
		// 1. the timing is right, but the interstitial ad is not loaded yet. The callback is called directly.
		// 2. if not the right timing. we still simulate the ad display, and increase the counter.
		// 3. if the timing is right, and the ad is loaded. We display it. callback will be passed to pendingCallback.
		
		if(interstitialAd == null) {
			// adKey is set only by showDialog, so that must run first.
			if(adKey == null) {
				throw new RuntimeException("Call showDialog first!");
			}
			// No interstitial means the ad wasn't due, so this unlock counts toward the next one.
			int counter = PreferencesHelper.getInt(PasswordApplication.getInstance(), adKey, 0);
			PreferencesHelper.putString(PasswordApplication.getInstance(), adKey, String.valueOf(counter + 1));
			pendingCallback = null;
			if(callback != null) {
				callback.onSuccess();
			}
		}
		else {
			if(interstitialAd.isLoaded()) {
				pendingCallback = callback;
				// The callback runs from onAdClosed, not here.
				interstitialAd.show();
			}
			else {
				// if not loaded
				pendingCallback = null;
				if(callback != null) {
					callback.onSuccess();
				}
			}
		}
		
	}

	@Override
	public void onResumed() {
		if(bannerAd != null) {
			bannerAd.resume();
		}		
	}

	@Override
	public void onDestroyed() {
		if(bannerAd != null) {
			bannerAd.destroy();
			bannerAd = null;
		}
		// Dropping the pending callback keeps onAdClosed from unlocking after the activity is
		// gone.
		interstitialAd = null;
		pendingCallback = null;
	}

}
