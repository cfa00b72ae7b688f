/*
 * Robolectric tests that drive the login screens end to end. Each test logs on through TestApp,
 * writes rows straight into the entry, tag and login-tag tables, and builds MainActivity. It then
 * steers the screens that open by clicking views and turning each started intent into a real
 * activity with Robolectric.buildActivity. Robolectric does not pass a child's result back to its
 * caller, so each hand-off ends with receiveResult and the child's result intent. Checks go
 * through TestApp.idleUntil polling, wrapped by showsTitles for the main list.
 */
package com.obdavan.android.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.database.IconCatalog;
import com.obdavan.android.password.ui.fragment.PasswordListFragment;
import com.obdavan.android.password.ui.fragment.SettingsFragmentTest;
import com.obdavan.android.ui.list.DrawerListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginsTest {

    /**
     * Inserts an entry row with title, icon and colour in plain text and login, password and url
     * passed through encryptField, so screens showing "al" or "secret" prove they decrypt. The
     * password is always "secret", and the row id from insert is returned for tags, recordAccess
     * and lookups.
     */
    private static long addLogin(PasswordApplication app, String title, String login, String url) throws Exception {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("login", app.encryptField(login));
        values.put("password", app.encryptField("secret"));
        values.put("url", app.encryptField(url));
        values.put("icon_path", "@drawable/web_github");
        values.put("color", -1);
        return app.getEntryTable().insert(values);
    }

    /**
     * Creates a tag and links it to each given login, one addTags call per login; with no logins
     * the tag exists but is linked to nothing. Returns the new tag's id.
     */
    private static long addTag(PasswordApplication app, String title, long... logins) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        long tag = app.getTagTable().insert(values);
        for (long login : logins) {
            app.getLoginTagTable().addTags(login, new long[] {tag});
        }
        return tag;
    }

    /** Waits until the main list shows these titles, in this order. */
    private static void showsTitles(Activity main, String... titles) throws Exception {
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recyler_view);
        final List<String> expected = Arrays.asList(titles);
        // The whole list is compared, so this waits for both order and count; called with no
        // titles it waits until the list is empty.
        TestApp.idleUntil(() -> TestApp.texts(list).equals(expected));
    }

    /** Taps the row of the main list that shows this title. */
    private static void tapRow(Activity main, String title) {
        ((View) TestApp.find(main.findViewById(R.id.recyler_view), title).getParent()).performClick();
    }

    /** Clicks the drawer entry or tag with this title, as a tap on the drawer list does. */
    private static void tapDrawer(MainActivity main, String title) {
        ListView drawer = TestApp.drawer(main);
        ListAdapter adapter = drawer.getAdapter();
        // Position 0 is never checked, so an entry there can't be clicked this way; a match is
        // clicked through performItemClick with the adapter's own view and id, as a real tap would
        // be.
        for (int i = 1; i < adapter.getCount(); i++) {
            if (title.equals(((DrawerListAdapter.DrawerItem) adapter.getItem(i)).getTitle().toString())) {
                drawer.performItemClick(adapter.getView(i, null, drawer), i, adapter.getItemId(i));
                return;
            }
        }
        // Failing here stops a renamed or missing entry from letting the test pass without the
        // click.
        throw new AssertionError("no drawer entry " + title);
    }

    @Test
    public void mainListsSortsSearchesAndFiltersByTag() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        // Sorting value "2" is set before the list is built, and the test expects beta, whose
        // access is recorded below, ahead of Alpha; switching to "4" later puts Alpha first.
        PreferencesHelper.putString(app, "sorting_type", "2");
        long beta = addLogin(app, "beta", "bob", "");
        addLogin(app, "Alpha", "al", "");
        app.getEntryTable().recordAccess(beta);
        addTag(app, "Work", beta);
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        showsTitles(main, "beta", "Alpha");

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.app_actionbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // "ALP" must match Alpha regardless of case, and "bob" must match beta through its login,
        // which is stored encrypted. The filter therefore works on decrypted fields, and an empty
        // query brings both rows back.
        search.setQuery("ALP", false);
        showsTitles(main, "Alpha");
        search.setQuery("bob", false);
        showsTitles(main, "beta");
        search.setQuery("", false);
        showsTitles(main, "beta", "Alpha");

        // Settings, "Sort logins by" Title, then back to the list
        Intent next = TestApp.fromDrawer(main, R.id.tool_settings);
        // Main is paused before Settings is built and resumed after Settings pauses; the resume is
        // where the list must reload in the new order.
        mainScreen.pause();
        ActivityController<PasswordPreferenceActivity> settings = Robolectric.buildActivity(PasswordPreferenceActivity.class, next).setup();
        ((ListPreference) SettingsFragmentTest.settings(settings).findPreference("sorting_type")).setValue("4");
        settings.pause();
        mainScreen.resume();
        showsTitles(main, "Alpha", "beta");

        // Clicking tag_name opens the drawer's tag list, where each entry is a title followed by
        // its login count: Alpha counts under Without tag and beta under Work.
        main.findViewById(R.id.tag_name).performClick();
        assertEquals(Arrays.asList("All logins 2", "Without tag 1", "Work 1"), TestApp.drawerTags(main));
        tapDrawer(main, "Work");
        showsTitles(main, "beta");
        // Filtering by a tag also puts the tag's name in the activity title.
        assertEquals("Work", main.getTitle().toString());
    }

    @Test
    public void detailShowsFieldsCopiesAndOpensTheUrl() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        // With security_show_password off, the password field must carry a
        // PasswordTransformationMethod even though its text is the decrypted "secret".
        PreferencesHelper.putBoolean(app, "security_show_password", false);
        addLogin(app, "Alpha", "al", "http://example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsTitles(main, "Alpha");
        tapRow(main, "Alpha");
        // Tapping a row starts PasswordDetailActivity for a result, and that intent is built into
        // a real detail screen here.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        PasswordDetailActivity detail = Robolectric.buildActivity(PasswordDetailActivity.class, open).setup().get();
        final RecyclerView fields = (RecyclerView) detail.findViewById(R.id.recyler_view);
        // The url row is the one waited for; after it appears, title, login and decrypted password
        // must also be among the field texts.
        TestApp.idleUntil(() -> TestApp.find(fields, "http://example.com") != null);
        assertTrue(TestApp.texts(fields).containsAll(Arrays.asList("Alpha", "al", "secret")));

        TextView password = TestApp.find(fields, "secret");
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((View) password.getParent().getParent()).findViewById(R.id.login_copy).performClick();
        // Each copy button sits two levels above its value's TextView. The clipboard is read
        // through android.text.ClipboardManager, and the second copy overwrites the first.
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("secret", clipboard.getText().toString());
        ((View) TestApp.find(fields, "al").getParent().getParent()).findViewById(R.id.login_copy).performClick();
        assertEquals("al", clipboard.getText().toString());

        // The url shows as a link, and clicking its first URLSpan must start an activity whose
        // data is the url itself.
        TextView url = TestApp.find(fields, "http://example.com");
        ((Spanned) url.getText()).getSpans(0, url.length(), URLSpan.class)[0].onClick(url);
        assertEquals("http://example.com", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void fabAddsALoginWithIconAndTags() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        // Work starts with no logins, so the only link it gets is the one made through the tag
        // picker below.
        long work = addTag(app, "Work");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.add_new).performClick();
        // The floating add button starts PasswordEditActivity for a result.
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        PasswordEditActivity edit = Robolectric.buildActivity(PasswordEditActivity.class, add).setup().get();
        ((EditText) edit.findViewById(R.id.login_title)).setText("Mail");
        ((EditText) edit.findViewById(R.id.login_name)).setText("me");
        // button_generate fills the password field, and its text is kept to compare with the
        // decrypted stored password after saving.
        edit.findViewById(R.id.button_generate).performClick();
        String generated = ((EditText) edit.findViewById(R.id.login_password)).getText().toString();
        assertFalse(generated.isEmpty());
        ((EditText) edit.findViewById(R.id.login_url)).setText("mail.example.com");

        edit.findViewById(R.id.login_icon).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        PasswordIconSelectActivity icons = Robolectric.buildActivity(PasswordIconSelectActivity.class, pick).setup().get();
        // The icon picker has three pages, and the first web icon's title is used to find its tile
        // once the pager has loaded.
        assertEquals(3, ((ViewPager) icons.findViewById(R.id.pager)).getAdapter().getCount());
        String first = IconCatalog.webIcons[0].getTitle().toString();
        TestApp.idleUntil(() -> TestApp.find(icons.findViewById(R.id.pager), first) != null);
        ((View) TestApp.find(icons.findViewById(R.id.pager), first).getParent()).performClick();
        // Picking an icon finishes the picker, and its result intent is handed back to the edit
        // screen by hand.
        assertTrue(icons.isFinishing());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(icons).getResultIntent());

        edit.findViewById(R.id.login_tags).performClick();
        Intent tags = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The tags field opens TagSelectionListActivity; ticking Work and pressing finish returns
        // the choice, after which the field shows "Work".
        assertEquals(TagSelectionListActivity.class.getName(), tags.getComponent().getClassName());
        TagSelectionListActivity select = Robolectric.buildActivity(TagSelectionListActivity.class, tags).setup().get();
        TestApp.idleUntil(() -> TestApp.find(select.findViewById(R.id.tag_list), "Work") != null);
        ((View) TestApp.find(select.findViewById(R.id.tag_list), "Work").getParent()).performClick();
        select.findViewById(R.id.finish).performClick();
        shadowOf(edit).receiveResult(tags, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("Work", ((TextView) edit.findViewById(R.id.login_tags)).getText().toString());

        ((ViewGroup) edit.findViewById(R.id.color_palette)).getChildAt(1).performClick();
        // Saving returns the new row's id in the "_id" extra; -1 is only the fallback if the extra
        // is missing.
        edit.findViewById(R.id.save).performClick();
        long id = shadowOf(edit).getResultIntent().getLongExtra("_id", -1);
        ContentValues row = app.getEntryTable().queryRowById(id);
        assertEquals(IconCatalog.webIcons[0].getKey(), row.getAsString("icon_path"));
        // The stored colour must be the value of the second palette swatch clicked above. The
        // login column must differ from "me", proving it was encrypted, while decryptField gives
        // "me" back.
        assertEquals(0xFFE53935, (int) row.getAsInteger("color"));
        assertNotEquals("me", row.getAsString("login"));
        assertEquals("me", app.decryptField(row.getAsString("login")));
        assertEquals(generated, app.decryptField(row.getAsString("password")));
        // With a single tag the titles string is just "Work", with no separator.
        assertEquals("Work", app.getLoginTagTable().getTagTitles(id, ","));
        // Pausing and resuming main is what makes its list pick up the saved login.
        controller.pause().resume();
        showsTitles(main, "Mail");
    }

    @Test
    public void editFromTheDetailAndDeleteFromTheEditScreenAndTheList() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        addLogin(app, "Alpha", "al", "");
        addLogin(app, "beta", "bob", "");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        showsTitles(main, "Alpha", "beta");
        tapRow(main, "Alpha");
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<PasswordDetailActivity> detailController =
                Robolectric.buildActivity(PasswordDetailActivity.class, open).setup();
        PasswordDetailActivity detail = detailController.get();

        // The detail's edit button opens PasswordEditActivity filled from the entry, shown by the
        // login field holding the decrypted "al".
        detail.findViewById(R.id.edit).performClick();
        Intent change = shadowOf(detail).getNextStartedActivityForResult().intent;
        PasswordEditActivity edit = Robolectric.buildActivity(PasswordEditActivity.class, change).setup().get();
        assertEquals("al", ((EditText) edit.findViewById(R.id.login_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.login_title)).setText("Aleph");
        edit.findViewById(R.id.save).performClick();
        // Once the edit result reaches it, the detail is paused and resumed so it reloads and
        // shows the new title; main needs its own pause and resume to show "Aleph".
        shadowOf(detail).receiveResult(change, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        detailController.pause().resume();
        TestApp.idleUntil(() -> TestApp.find(detail.findViewById(R.id.recyler_view), "Aleph") != null);
        controller.pause().resume();
        showsTitles(main, "Aleph", "beta");

        detail.findViewById(R.id.edit).performClick();
        change = shadowOf(detail).getNextStartedActivityForResult().intent;
        edit = Robolectric.buildActivity(PasswordEditActivity.class, change).setup().get();
        // Deleting from the edit screen makes the detail finish when it gets the edit result, and
        // main drops the row when the detail's result reaches it.
        edit.findViewById(R.id.delete).performClick();
        shadowOf(detail).receiveResult(change, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(detail.isFinishing());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        showsTitles(main, "beta");

        // The list fragment is found by its "master_fragment" tag. A long click starts selection
        // mode, and onActionItemClicked is called directly with a null mode and must still return
        // true and delete.
        PasswordListFragment list = (PasswordListFragment) main.getSupportFragmentManager().findFragmentByTag("master_fragment");
        ((View) TestApp.find(main.findViewById(R.id.recyler_view), "beta").getParent()).performLongClick();
        assertTrue(list.onActionItemClicked(null, new RoboMenuItem(R.id.delete)));
        showsTitles(main);
        // count(null) must be 0 after both delete paths, so neither leaves a counted row behind.
        assertEquals(0, app.getEntryTable().count(null));
    }

    @Test
    public void resetFromTheDrawerRemovesEverything() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        addTag(app, "Work", addLogin(app, "Alpha", "al", ""));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsTitles(main, "Alpha");
        tapDrawer(main, "Reset app data");
        // Idling the main looper lets the confirmation dialog appear before its positive button is
        // clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        showsTitles(main);
        assertEquals(0, app.getEntryTable().count(null));
        // After the reset, the list, the row count and tag_count are all empty. The drawer keeps
        // only the All logins entry, so the Work tag is gone too.
        assertEquals("0", ((TextView) main.findViewById(R.id.tag_count)).getText().toString());
        main.findViewById(R.id.tag_name).performClick();
        assertEquals(Arrays.asList("All logins 0"), TestApp.drawerTags(main));
    }

    /**
     * The xlarge-land qualifier gives the two-pane layout. Tapping a row fills detail_fragment in
     * place instead of starting an activity, and delete comes from the main toolbar's menu.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void twoPaneShowsTheDetailBesideTheListAndDeletesIt() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        long alpha = addLogin(app, "Alpha", "al", "");
        addLogin(app, "beta", "bob", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        showsTitles(main, "Alpha", "beta");
        tapRow(main, "Alpha");
        final View pane = main.findViewById(R.id.detail_fragment);
        TestApp.idleUntil(() -> TestApp.find(pane, "al") != null);
        ((Toolbar) main.findViewById(R.id.app_actionbar)).getMenu().performIdentifierAction(R.id.delete, 0);
        showsTitles(main, "beta");
        assertNull(TestApp.find(pane, "al"));
        // The row stays in the table with deleted set to 1, even though it has left both the list
        // and the pane.
        assertEquals(1, (int) app.getEntryTable().queryRowById(alpha).getAsInteger("deleted"));
    }

    @Test
    public void storageRationaleGoesOnToTheRequest() throws Exception {
        // With the rationale flag set for WRITE_EXTERNAL_STORAGE, starting MainActivity shows an
        // explanation dialog and requests nothing yet. Only clicking its positive button and
        // idling leads to the request.
        shadowOf(TestApp.logOn("pw").getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getLastRequestedPermission());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
