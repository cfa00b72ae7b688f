/*
 * Static helpers shared by the Robolectric tests. logOn brings the application singleton to a
 * logged-on state, idleUntil and click pump the main looper so that posted work runs, and laidOut
 * forces a layout so that lists bind their rows. The find, texts and drawer helpers then read the
 * resulting view trees. Tree searches go depth-first through children in index order, so the first
 * match is the earliest one in layout order.
 */
package com.obdavan.android.password;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.ui.MainActivity;

import com.obdavan.crypto.PassphraseCipher;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers: an app that is set up and logged on, waiting for background work, and the views of a screen.
 */
public final class TestApp {
    private TestApp() {
    }

    /** Stores master_password as the setup wizard does and logs on with it. */
    public static PasswordApplication logOn(String password) throws Exception {
        PasswordApplication app = PasswordApplication.getInstance();
        // The stored value is the password encrypted under a cipher keyed by that same password.
        PreferencesHelper.putString(app, "master_password", new PassphraseCipher(password).encrypt(password));
        app.setMasterPassword(password);
        return app;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The deadline is checked only after the condition, so a condition that turns true on the
        // last pass still succeeds. The 20 ms sleep gives background threads time to post their
        // results.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Measures and lays the view out at 480 by 2000 pixels, so that a list binds its rows. */
    public static <V extends View> V laidOut(V view) {
        // EXACTLY specs force this size whatever the layout params say. The 2000-pixel height
        // leaves room for many rows to be bound at once.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        return view;
    }

    /** The first view of that class in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The loop condition also guards the cast. For a view that is not a ViewGroup it is false
        // at once, and the method returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first TextView in the tree that shows exactly this text. */
    public static TextView find(View view, String text) {
        // The match is exact and case-sensitive on the current text, and hints are not considered,
        // unlike StartApp.texts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks and runs the main looper, which re-enables butterknife's debounced clicks. */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest dialog. */
    public static String dialogMessage() {
        // Looks the standard message view up in the most recent dialog Robolectric recorded.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The texts of the tree, leaving out what is not visible. */
    public static List<String> texts(View view) {
        return texts(view, new ArrayList<String>());
    }

    /**
     * Unlike StartApp.texts, empty texts are kept and hints are ignored, so an empty field still
     * takes a place in the list.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /** The main screen's drawer list; its first row is the header. */
    public static ListView drawer(MainActivity main) {
        return find(main.findViewById(R.id.left_navigation), ListView.class);
    }

    /** The drawer's rows below the header as each shows them, such as a tag with its count. */
    public static List<String> drawerTags(MainActivity main) {
        ListView drawer = drawer(main);
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the header. Each row is created afresh with a null convertView, and
        // its visible texts are joined with single spaces.
        for (int i = 1; i < drawer.getAdapter().getCount(); i++) {
            out.add(String.join(" ", texts(drawer.getAdapter().getView(i, null, drawer))));
        }
        return out;
    }

    /** Clicks the main screen's drawer entry with this id; returns the intent it starts. */
    public static Intent fromDrawer(MainActivity main, int itemId) {
        ListView drawer = drawer(main);
        // Every row whose id matches is clicked. The intent is read from the activity's shadow
        // afterwards and is null if nothing was started.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == itemId) {
                drawer.performItemClick(null, i, itemId);
            }
        }
        return shadowOf(main).getNextStartedActivity();
    }
}
