/*
 * Declares only the TabColorizer callback; SlidingTabLayout holds no state or behaviour of its
 * own.
 */
package com.obdavan.android.password.widget;

/**
 * The tab row that {@link SlidingTabStrip} draws for; here only the colours it lends the strip.
 */
public class SlidingTabLayout {

    /**
     * Gives the indicator and divider colours of each tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
