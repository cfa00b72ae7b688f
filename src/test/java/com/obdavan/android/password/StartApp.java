/*
 * Runs as a JUnit test so that Robolectric supplies the Android runtime. launch follows the
 * launcher start through LaunchActivity to the activity it forwards to, and texts collects the
 * visible wording of that screen. The start test prints both, and LaunchActivityTest reuses launch
 * and texts for its assertions.
 */
package com.obdavan.android.password;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher does, under Robolectric, and prints the screen LaunchActivity
 * opens with its texts. Run by README's start command; -Dstart.master_password=VALUE stores that
 * master_password first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // An unset or empty property leaves the preferences untouched, so the app starts as
        // freshly installed.
        String stored = System.getProperty("start.master_password", "");
        if (stored.length() > 0) {
            PreferencesHelper.putString(RuntimeEnvironment.getApplication(), "master_password", stored);
        }
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen.getWindow().getDecorView(), new java.util.ArrayList<String>())) {
            System.out.println("  " + text);
        }
    }

    /** Runs LaunchActivity from the launcher intent and then the activity it starts. */
    static Activity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LaunchActivity.class);
        // After setup, the intent LaunchActivity started is read back from its shadow. That
        // activity is then built in turn, with its class taken from the intent's component.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
        // Idling runs work that was posted during setup, so the screen is inspected in its settled
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The component's class name is loaded as a class. A missing class fails the run with
            // an AssertionError.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of the shown TextViews (buttons and fields too), in layout order. */
    static java.util.List<String> texts(View view, java.util.List<String> out) {
        // A view that is not visible hides its whole subtree, so returning early also skips all of
        // its children.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty TextView contributes its hint instead, so an unfilled input field still
            // shows up in the list. A view with neither text nor hint adds nothing.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
