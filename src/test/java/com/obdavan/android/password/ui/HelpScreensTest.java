/*
 * Tests the help screens reached from the main screen's drawer: a topic opens HelpDetailActivity
 * on a page bundled in the assets, the rate row starts a view intent for the app's store page, the
 * import screen's help button opens the import page, and the help screen hosts an ad banner.
 * openHelpFromDrawer logs on and builds HelpActivity from the intent the drawer started; tapTopic
 * clicks the row with a given title and returns what it started; loadedPage builds the detail
 * screen from that intent and checks its title and page.
 */
package com.obdavan.android.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.google.android.gms.ads.AdView;
import com.obdavan.android.password.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpScreensTest {

    /** Logs on, opens the main screen and taps the drawer's help item. */
    private static ActivityController<HelpActivity> openHelpFromDrawer() throws Exception {
        TestApp.logOn("pw");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = TestApp.fromDrawer(main, R.id.help);
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities(); // the main screen's storage permission request
        return Robolectric.buildActivity(HelpActivity.class, next).setup();
    }

    /** Taps the help list row with this title and returns the intent it starts. */
    private static Intent tapTopic(HelpActivity help, String title) throws Exception {
        final RecyclerView list = (RecyclerView) help.findViewById(R.id.recyler_view);
        // The list is filled after layout, so rows are awaited before searching.
        TestApp.idleUntil(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null && title.equals(text.getText().toString())) {
                ((ViewGroup) list.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        // If no row matched, nothing was started and this returns null.
        return shadowOf(help).getNextStartedActivity();
    }

    /** Starts HelpDetailActivity with the intent its caller built and returns the URL its WebView loaded. */
    private static String loadedPage(Intent intent, String title) throws Exception {
        assertEquals(HelpDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(HelpDetailActivity.class, intent).setup().get();
        assertEquals(title, detail.getTitle().toString());
        // The WebView shadow records the last URL passed to loadUrl.
        String url = shadowOf((WebView) detail.findViewById(R.id.help)).getLastLoadedUrl();
        // the page ships with the app
        assertNotNull(detail.getAssets().open(url.substring("file:///android_asset/".length())));
        return url;
    }

    @Test
    public void helpListOpensPagesAndRatesTheApp() throws Exception {
        HelpActivity help = openHelpFromDrawer().get();
        assertEquals("file:///android_asset/help/dataexport/help.html", loadedPage(tapTopic(help, "Export"), "Export"));

        Intent rate = tapTopic(help, "Rate the app");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The data URI uses the market scheme with the app's package id.
        assertEquals("market://details?id=com.fingersoft.android.loginbook", rate.getDataString());

        // The import screen is built directly rather than from the drawer.
        PasswordImportActivity importScreen = Robolectric.buildActivity(PasswordImportActivity.class).setup().get();
        importScreen.findViewById(R.id.help).performClick();
        assertEquals("file:///android_asset/help/dataimport/help.html",
                loadedPage(shadowOf(importScreen).getNextStartedActivity(), "Import"));
    }

    @Test
    public void helpScreenShowsTheBanner() throws Exception {
        ActivityController<HelpActivity> controller = openHelpFromDrawer();
        ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.google_ads_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
        // The list keeps a height above zero while the banner has no ad loaded.
        assertTrue(controller.get().findViewById(R.id.master_fragment).getHeight() > 0); // the empty banner leaves the list its room
        // Running the lifecycle through pause, resume and destroy checks that the banner follows
        // each step without failing.
        controller.pause().resume().pause().stop().destroy();
    }
}
