/*
 * Robolectric tests that pin down shared framework behaviour the password app rests on, from
 * loader bookkeeping and preferences to list selection, custom views, cookies and failing
 * requests. Each test builds what it needs from the application singleton or a bare
 * AppCompatActivity and drives it directly. Fragment transactions, dialog showing and cancel
 * callbacks are posted rather than run at once, so several tests run the main looper explicitly
 * between steps. Loader registrations in AbstractDatabase are reached through static calls. The
 * first test therefore removes its ids at the end, so they don't carry over to later tests.
 */
package com.obdavan.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.fingersoft.android.loginbook.R;
import com.obdavan.android.listener.DialogCancelListener;
import com.obdavan.android.network.ApiRequest;
import com.obdavan.android.network.GenericRequest;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.ui.TagActivity;
import com.obdavan.android.password.ui.fragment.TagListFragment;
import com.obdavan.android.prefs.Preferences;
import com.obdavan.android.results.AbstractDatabase;
import com.obdavan.android.results.Table;
import com.obdavan.android.ui.ThemePalette;
import com.obdavan.android.ui.dialog.RequestFragment;
import com.obdavan.android.ui.dialog.factory.ProgressDialogFragment;
import com.obdavan.android.ui.list.DrawerListAdapter;
import com.obdavan.android.ui.recycler.AdapterItem;
import com.obdavan.android.ui.recycler.BaseViewHolder;
import com.obdavan.android.ui.recycler.IconViewHolder;
import com.obdavan.android.ui.recycler.ItemListAdapter;
import com.obdavan.android.ui.recycler.RecyclerViewFragment;
import com.obdavan.android.ui.recylerview.GridDividerDecoration;
import com.obdavan.android.ui.recylerview.RecyclerFragment;
import com.obdavan.android.util.CookieJar;
import com.obdavan.android.util.DisplayUtils;
import com.obdavan.android.widget.CircularIconView;
import com.obdavan.android.widget.CircularImageView;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest {

    @Test
    public void aWriteMarksOnlyTheLoadersOfItsTableStale() {
        Table tags = PasswordApplication.getInstance().getTagTable();
        // Loader 501 watches the tag table and 502 a table named OTHER. Registering 501 again for
        // another table must throw, so one id maps to exactly one table.
        AbstractDatabase.registerLoader(501, tags.getTableName());
        AbstractDatabase.registerLoader(502, "OTHER");
        try {
            AbstractDatabase.registerLoader(501, "OTHER");
            fail("one loader id may serve one table only");
        } catch (IllegalArgumentException expected) {
        }

        // The insert into the tag table is the write under test. It must flag only loaders
        // registered against that table name, so 501 turns stale and 502 stays fresh.
        ContentValues values = new ContentValues();
        values.put("title", "Work");
        tags.insert(values);
        assertTrue(AbstractDatabase.isStale(501));
        assertFalse(AbstractDatabase.isStale(502));

        // markFresh clears the flag once a loader has reloaded. Removing both ids restores the
        // registry as it was, and getLoaderTable then answers null for the unknown id.
        AbstractDatabase.markFresh(501);
        assertFalse(AbstractDatabase.isStale(501));
        AbstractDatabase.removeLoader(501);
        AbstractDatabase.removeLoader(502);
        assertNull(AbstractDatabase.getLoaderTable(501));
    }

    @Test
    public void typedReadsOfPreferences() {
        Context context = PasswordApplication.getInstance();
        // getInt falls back to the default for an absent key. A number stored as a string is
        // parsed, so "12" reads as 12, while an empty string again yields the default 7 instead of
        // failing.
        assertEquals(7, Preferences.getInt(context, "unset_int", 7));
        Preferences.putString(context, "some_int", "12");
        assertEquals(12, Preferences.getInt(context, "some_int", 7));
        Preferences.putString(context, "some_int", "");
        assertEquals(7, Preferences.getInt(context, "some_int", 7));
        // Boolean reads return the default until a value is stored. After putBoolean(false), the
        // stored false wins over the default true.
        assertTrue(Preferences.getBoolean(context, "unset_flag", true));
        Preferences.putBoolean(context, "unset_flag", false);
        assertFalse(Preferences.getBoolean(context, "unset_flag", true));
        assertEquals("x", Preferences.getString(context, "unset_text", "x"));
    }

    @Test
    public void themePaletteLookups() {
        // Each palette maps its own theme names to styles. A name neither palette knows falls back
        // to the light palette's default style.
        assertEquals(R.style.ObdavanTheme_Light_LightBlue, ThemePalette.light.getThemeStyle("Light Blue"));
        assertEquals(R.style.ObdavanTheme_Blue, ThemePalette.dark.getThemeStyle("Blue"));
        assertEquals(R.style.ObdavanTheme_Light_Default, ThemePalette.light.getThemeStyle("no such theme"));

        // getThemeColors reads the colours out of the given style. Index 0 and index 1 must come
        // back as these two exact ARGB values.
        int[] colors = ThemePalette.light.getThemeColors(PasswordApplication.getInstance(), R.style.ObdavanTheme_Light_Red);
        assertEquals(0xFFF44336, colors[0]);
        assertEquals(0xFFD32F2F, colors[1]);
    }

    @Test
    public void queryRowKeepsWholeIntegers() {
        // 1700000000000 is far beyond the 32-bit int range of about 2.1e9. Reading back exactly
        // the same Long shows that queryRowById returns the column as a whole 64-bit integer.
        Table logins = PasswordApplication.getInstance().getEntryTable();
        ContentValues values = new ContentValues();
        values.put("title", "Mail");
        values.put("last_access", 1700000000000L);
        long id = logins.insert(values);
        assertEquals(Long.valueOf(1700000000000L), logins.queryRowById(id).getAsLong("last_access"));
    }

    /** The target of a progress dialog: hears its cancel. */
    public static class CancelTarget extends Fragment implements DialogCancelListener {
        /**
         * Request codes received through onDialogCancelled, in arrival order, so the test can
         * check for a single callback carrying the code given to setTargetFragment.
         */
        final List<Integer> heard = new ArrayList<>();

        @Override
        public void onDialogCancelled(ProgressDialogFragment dialog, int requestCode) {
            heard.add(requestCode);
        }
    }

    @Test
    public void backCancelsAProgressDialogOnlyWhenCancelableAndTellsItsTarget() {
        // commitNow attaches the target fragment at once, so it is already in the manager when a
        // dialog is pointed at it.
        FragmentManager manager = Robolectric.buildActivity(AppCompatActivity.class).setup().get().getSupportFragmentManager();
        CancelTarget target = new CancelTarget();
        manager.beginTransaction().add(target, "target").commitNow();

        // Shown with cancelable false, then back is pressed once the looper has run the show. The
        // dialog must still be added and showing afterwards.
        ProgressDialogFragment fixed = ProgressDialogFragment.showProgressDialog(manager, -1, R.string.saving_change, false);
        shadowOf(Looper.getMainLooper()).idle();
        fixed.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fixed.isAdded() && fixed.getDialog().isShowing());
        // The idle lets the dismissal finish before the second dialog is shown through the same
        // manager.
        ProgressDialogFragment.dismissProgressDialog(manager);
        shadowOf(Looper.getMainLooper()).idle();

        // With cancelable true, the same back press cancels the dialog. The target must hear
        // request code 7 exactly once, and findDialog must no longer find a dialog in the manager.
        ProgressDialogFragment cancelable = ProgressDialogFragment.showProgressDialog(manager, -1, R.string.saving_change, true);
        cancelable.setTargetFragment(target, 7);
        shadowOf(Looper.getMainLooper()).idle();
        cancelable.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(7), target.heard);
        assertNull(ProgressDialogFragment.findDialog(manager));
    }

    @Test
    public void drawerItemTitlesUseTheSecondaryColour() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A single drawer row is built. getView with a null convertView creates a fresh row, whose
        // title must take the theme's secondary text colour and a minimum height of 48 dp
        // converted to pixels.
        DrawerListAdapter drawer = new DrawerListAdapter(activity, Arrays.asList(
                new DrawerListAdapter.DrawerItem(1, R.drawable.ic_export, R.string.tool_name_export)));
        TextView title = (TextView) drawer.getView(0, null, new FrameLayout(activity)).findViewById(android.R.id.text1);
        assertEquals(DisplayUtils.getThemeColorStateList(activity, android.R.attr.textColorSecondary).getDefaultColor(),
                title.getTextColors().getDefaultColor());
        assertEquals((int) DisplayUtils.dpToPx(activity, 48), title.getMinHeight());
    }

    /** A list of the ui.recycler kind, as the Dropbox screen's. */
    public static class Rows extends RecyclerViewFragment<ItemListAdapter> {
    }

    /** A list of the ui.recylerview kind, as the login and tag lists. */
    public static class Lines extends RecyclerFragment {
    }

    @Test
    public void aTapAddsToAMultiSelectionAndReplacesASingleOne() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Rows rows = new Rows();
        // commitNow attaches Rows to the content frame, so its RecyclerView exists before
        // setAdapter is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rows).commitNow();
        List<AdapterItem> items = new ArrayList<>();
        // Three items with ids 1 to 3, all of the icon row type. bind is empty because the test
        // looks only at selection.
        for (long id = 1; id <= 3; id++) {
            items.add(new AdapterItem(id) {
                public int getViewType() {
                    return IconViewHolder.iconLayout;
                }

                public void bind(ItemListAdapter adapter, BaseViewHolder holder) {
                }
            });
        }
        ItemListAdapter adapter = new ItemListAdapter(activity, items, false) {
        };
        rows.setAdapter(adapter);
        // Laying the list out makes it bind rows, so findViewHolderForItemId can reach the holder
        // of item 2 for the tap.
        RecyclerView list = TestApp.laidOut(rows.getRecyclerView());
        // With the last argument true, item 1 is selected in multi mode and the tap on item 2 adds
        // to it, giving {1, 2}. After clearSelection, the same steps with false give just {2},
        // because the tap replaces the selection.
        adapter.selectItem(null, 0, 1, true);
        ((BaseViewHolder) list.findViewHolderForItemId(2)).contentView.performClick();
        assertArrayEquals(new long[] {1, 2}, adapter.getSelectedItemIds());
        adapter.clearSelection();
        adapter.selectItem(null, 0, 1, false);
        ((BaseViewHolder) list.findViewHolderForItemId(2)).contentView.performClick();
        assertArrayEquals(new long[] {2}, adapter.getSelectedItemIds());

        // The tag list keeps one tag selected; asked for, it keeps many.
        PasswordApplication app = TestApp.logOn("pw");
        // Two tags are inserted after logging on. The ContentValues is reused, so the second put
        // overwrites the title before the second insert.
        ContentValues values = new ContentValues();
        values.put("title", "Home");
        long home = app.getTagTable().insert(values);
        values.put("title", "Work");
        long work = app.getTagTable().insert(values);
        TagActivity tags = Robolectric.buildActivity(TagActivity.class, new Intent(app, TagActivity.class)).setup().get();
        final View tagList = tags.findViewById(R.id.recyler_view);
        // The tag rows load in the background. Each pass of idleUntil lays the list out again
        // until a row showing Work has been bound.
        TestApp.idleUntil(() -> TestApp.find(TestApp.laidOut(tagList), "Work") != null);
        TagListFragment fragment = (TagListFragment) tags.getSupportFragmentManager().findFragmentById(R.id.master_fragment);
        ((View) TestApp.find(tagList, "Home").getParent()).performLongClick();
        ((View) TestApp.find(tagList, "Work").getParent()).performClick();
        // Clicks go to the parent of each title view, the row itself. A long click on Home
        // followed by a plain click on Work leaves only Work selected.
        assertArrayEquals(new long[] {work}, fragment.getAdapter().getSelectedIds());
        fragment.getAdapter().clearSelection();
        // Home is selected with the flag set to true, so the next tap on Work adds to the
        // selection. The ids are sorted first, so the comparison doesn't depend on the order
        // getSelectedIds returns them in.
        fragment.getAdapter().selectItem(null, 0, home, true);
        ((View) TestApp.find(tagList, "Work").getParent()).performClick();
        long[] both = fragment.getAdapter().getSelectedIds();
        Arrays.sort(both);
        assertArrayEquals(new long[] {home, work}, both);
    }

    @Test
    public void aListFragmentTakesALayoutThatIsTheRecyclerViewItself() {
        final Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An inflater whose inflate returns a bare RecyclerView for any layout. cloneInContext
        // returns this same inflater, so a fragment that clones it still gets this behaviour.
        LayoutInflater bare = new LayoutInflater(activity) {
            @Override
            public LayoutInflater cloneInContext(Context context) {
                return this;
            }

            @Override
            public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
                return new RecyclerView(activity);
            }
        };
        // Both list fragment bases must accept a layout whose root is the RecyclerView itself
        // rather than a container holding one. A null container and null saved state are enough
        // for this.
        assertTrue(new Rows().onCreateView(bare, null, null) instanceof RecyclerView);
        assertTrue(new Lines().onCreateView(bare, null, null) instanceof RecyclerView);
    }

    /** Notes the style of the paint of each circle drawn. */
    private static class CircleRecorder extends Canvas {
        /**
         * Keeps only the paint style of each drawCircle call, not its geometry. A single list
         * entry therefore means exactly one circle was drawn.
         */
        final List<Paint.Style> circles = new ArrayList<>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles.add(paint.getStyle());
        }
    }

    @Test
    public void circleViewsMadeInCodeDrawARingAndAGridDrawsAShortRow() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CircularIconView icon = new CircularIconView(activity);
        // Views created in code get a border width of 4 and are laid out at 40 by 40. Each must
        // draw exactly one circle, stroked: the ring, with no filled circle beside it.
        icon.setBorderWidth(4);
        CircularImageView image = new CircularImageView(activity);
        image.setBorderWidth(4);
        for (View view : new View[] {icon, image}) {
            view.layout(0, 0, 40, 40);
            CircleRecorder canvas = new CircleRecorder();
            view.draw(canvas);
            assertEquals(Arrays.asList(Paint.Style.STROKE), canvas.circles);
        }

        RecyclerView grid = new RecyclerView(activity);
        // Three columns but only two items, so the single row is short. Both children must be laid
        // out, and the divider decoration must cope with the missing third cell.
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.addItemDecoration(new GridDividerDecoration(activity));
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 2;
            }
        });
        assertEquals(2, TestApp.laidOut(grid).getChildCount());
        // Drawing on a plain Canvas runs the decoration's drawing code. The check is only that
        // this returns without throwing.
        grid.draw(new Canvas());
    }

    @Test
    public void cookiesKeepToTheirPathAndExpiry() throws Exception {
        CookieJar jar = new CookieJar();
        // Four cookies for the same host. a has Path=/app and an expiry far ahead, b is limited to
        // /other with a lowercase attribute name, c has no path and uses the hyphenated date form
        // with a lowercase name, and d's expiry has already passed.
        jar.storeCookies("example.com", new Header[] {
                new BasicHeader("Set-Cookie", "a=1; Path=/app; Expires=Fri, 01 Jan 2100 00:00:00 GMT"),
                new BasicHeader("Set-Cookie", "b=2; path=/other"),
                new BasicHeader("Set-Cookie", "c=3;expires=Fri, 01-Jan-2100 00:00:00 GMT"),
                new BasicHeader("Set-Cookie", "d=4; Expires=Wed, 01 Jan 2020 00:00:00 GMT")});
        // A request for /app/list must carry a, because its path matches, and c, which has no path
        // limit. It must leave out b for its other path and d because it has expired, joined in
        // storing order as "a=1; c=3".
        assertEquals("a=1; c=3", jar.addCookieHeader("http://example.com/app/list", null).get("Cookie"));
    }

    /** A request whose answer cannot be read. */
    private static class Unreadable extends ApiRequest {
        /**
         * The URL is never fetched, because both queues below use a stub network in place of a
         * real connection.
         */
        Unreadable() {
            super("http://127.0.0.1/");
        }

        @Override
        public void parseResponse(byte[] data) {
            // Throwing here stands for a body that cannot be read. The request wrapper must turn
            // the exception into a ParseError for the error listener.
            throw new IllegalStateException("not a backup");
        }
    }

    @Test
    public void anUnreadableAnswerFailsTheRequestAndACancelEndsTheRefresh() throws Exception {
        final List<Object> got = new ArrayList<>();
        // A queue with no cache and one network thread, whose stub answers every request with a
        // one-byte body. got::add serves as both the success and the error listener, so got
        // records whichever one fires.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse(new byte[] {1}), 1);
        queue.start();
        queue.add(new GenericRequest<ApiRequest>("t", new Unreadable(), got::add, got::add));
        // Volley delivers results on the main looper, so the test idles until something arrives.
        // The first entry must then be a ParseError.
        TestApp.idleUntil(() -> !got.isEmpty());
        queue.stop();
        assertTrue(got.get(0) instanceof ParseError);

        // This queue is never started, so the request added to it stays pending until cancelled.
        // The fragment is wired to the queue by overriding getRequestQueue.
        final RequestQueue pending = new RequestQueue(new NoCache(), request -> null, 1);
        final List<Boolean> refreshing = new ArrayList<>();
        RequestFragment fragment = new RequestFragment() {
            @Override
            public RequestQueue getRequestQueue() {
                return pending;
            }

            @Override
            public void setRefreshing(boolean on) {
                refreshing.add(on);
            }

            @Override
            public void onResponse(ApiRequest response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // The request is tagged with the fragment's own request tag, so cancelRequests finds it.
        // The call must return true here and call setRefreshing exactly once, with false.
        pending.add(new GenericRequest<ApiRequest>(fragment.getRequestTag(), new Unreadable(), got::add, got::add));
        assertTrue(fragment.cancelRequests(false));
        assertEquals(Arrays.asList(false), refreshing);
    }
}
