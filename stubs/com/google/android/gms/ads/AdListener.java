package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener (the ad service is not rebuilt here).
 */
public abstract class AdListener {
    /**
     * The library's listener has more callbacks.
     */
    public void onAdClosed() {
    }
}
