package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size (the ad service is not rebuilt here).
 */
public final class AdSize {
    /**
     * Has no width or height, unlike the library's constant.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
