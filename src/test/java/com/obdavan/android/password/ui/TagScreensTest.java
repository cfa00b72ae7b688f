/*
 * Exercises the tag screens by seeding rows straight into the tag, entry and login–tag tables and
 * then driving the real activities. Each screen is built from the intent its caller started, and
 * start() checks that the intent targets the expected class. Activities built separately get no
 * results from each other, so returnResult hands a finished screen's result back to its caller by
 * hand. list() waits for the loader to deliver exactly the expected titles. Controllers are paused
 * and resumed around child screens so the lists reload, much as they would when a screen covers
 * them and then returns.
 */
package com.obdavan.android.password.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.TestApp;
import com.obdavan.android.password.ui.fragment.TagListFragment;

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

/** The tag screens from the drawer: list, detail, create, edit, delete, pick tags for a login. */
@RunWith(RobolectricTestRunner.class)
public class TagScreensTest {

    /**
     * description may be null; several tests pass null.
     */
    private static long addTag(PasswordApplication app, String title, String description) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("description", description);
        return app.getTagTable().insert(values);
    }

    /**
     * Inserts a login with only a title, used as the target of login–tag links.
     */
    private static long addLogin(PasswordApplication app, String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return app.getEntryTable().insert(values);
    }

    /** The tag list of a screen once its loader has delivered, waiting for the given titles. */
    private static RecyclerView list(Activity screen, final String... titles) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyler_view);
        // Waits for an exact match, order included. For example, tags inserted as "Work" then
        // "home" must show as "home", "Work", which is neither insertion order nor a
        // case-sensitive sort.
        TestApp.idleUntil(() -> TestApp.texts(list).equals(Arrays.asList(titles)));
        return list;
    }

    /** The item view that shows the title: the one the adapter listens on. */
    private static View item(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            if (text != null && text.getText().toString().equals(title)) {
                // Returns the title's parent view, because the adapter's click and long-click
                // listeners sit on the item view, not on the text.
                return (View) text.getParent();
            }
        }
        // Fails with the missing title rather than returning null.
        throw new AssertionError("no item " + title);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // A wrong navigation target fails here instead of building the wrong activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the screen's result back to the caller that started it with this intent. */
    private static void returnResult(Activity caller, Intent started, Activity screen) {
        assertTrue(screen.isFinishing());
        // Delivers the finished screen's result code and data to the caller's onActivityResult, as
        // if the system returned it.
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void drawerOpensTheTagListWithoutTagOne() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        // Inserted in this order so that the shown order is the list's own.
        addTag(app, "Work", null);
        addTag(app, "home", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tag_image).performClick();
        list(start(TagActivity.class, shadowOf(main).getNextStartedActivity()), "home", "Work");
    }

    @Test
    public void aTapShowsTheTagDetail() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        addTag(app, "Work", "office logins");
        TagActivity tags = start(TagActivity.class, new Intent(app, TagActivity.class));
        // Tapping an item in the single-pane layout starts the detail screen.
        item(list(tags, "Work"), "Work").performClick();
        TagDetailActivity detail = start(TagDetailActivity.class, shadowOf(tags).getNextStartedActivity());
        List<String> shown = TestApp.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Work") && shown.contains("office logins"));
    }

    @Test
    public void theFabCreatesATag() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // Main is paused and stopped as if covered by the tag screens; it is restarted later to
        // check the drawer.
        mainController.pause().stop();
        ActivityController<TagActivity> tagsController =
                Robolectric.buildActivity(TagActivity.class, new Intent(app, TagActivity.class)).setup();
        TagActivity tags = tagsController.get();
        tags.findViewById(R.id.add_new).performClick();
        Intent started = shadowOf(tags).getNextStartedActivity();
        // Tags is paused while the editor is in front, then resumed so its list reloads with the
        // new tag.
        tagsController.pause();
        TagEditActivity edit = start(TagEditActivity.class, started);

        // Saving with an empty name shows a dialog that asks for one.
        TestApp.click(edit.findViewById(R.id.save));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(TestApp.texts(dialog.getWindow().getDecorView())
                .contains(edit.getString(R.string.tag_name_required)));
        dialog.dismiss();

        ((EditText) edit.findViewById(R.id.tag_name)).setText("Bank");
        ((EditText) edit.findViewById(R.id.tag_description)).setText("money");
        TestApp.click(edit.findViewById(R.id.tag_icon));
        Intent picker = shadowOf(edit).getNextStartedActivity();
        assertEquals(PasswordIconSelectActivity.class.getName(), picker.getComponent().getClassName());
        // Stands in for the icon picker's answer, returned in the "iconPath" extra.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("iconPath", "@drawable/web_paypal"));
        TestApp.click(edit.findViewById(R.id.save));
        returnResult(tags, started, edit);

        // The editor returns the new tag's id in the "tag_id" extra; 0 would mean none.
        long id = shadowOf(edit).getResultIntent().getLongExtra("tag_id", 0);
        ContentValues row = app.getTagTable().queryRowById(id);
        assertEquals("money", row.getAsString("description"));
        assertEquals("@drawable/web_paypal", row.getAsString("icon_path"));
        tagsController.resume();
        list(tags, "Bank");
        // The drawer lists the tags that have logins: give the new one a login, then go back.
        app.getLoginTagTable().addTags(addLogin(app, "bank login"), new long[] {id});
        // Restarting and resuming main lets the drawer reload its tags.
        mainController.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        mainController.get().findViewById(R.id.tag_name).performClick();
        // The drawer shows the title with its login count, so "Bank 1" means one linked login.
        assertTrue(TestApp.drawerTags(mainController.get()).contains("Bank 1"));
    }

    @Test
    public void theDetailEditsAndDeletesATag() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        long work = addTag(app, "Work", null);
        long home = addTag(app, "Home", null);
        long login = addLogin(app, "mail");
        // Linking Work to a login lets the end of the test check that deleting the tag also drops
        // the link.
        app.getLoginTagTable().addTags(login, new long[] {work});
        TagActivity tags = start(TagActivity.class, new Intent(app, TagActivity.class));

        // The list's action mode: a long tap, then its edit item.
        item(list(tags, "Home", "Work"), "Home").performLongClick();
        ((TagListFragment) tags.getSupportFragmentManager().findFragmentById(R.id.master_fragment))
                .onActionItemClicked(null, new RoboMenuItem(R.id.edit));
        // The action mode's edit item opens the editor for the long-pressed tag, Home, by id.
        assertEquals(home, shadowOf(tags).getNextStartedActivity().getLongExtra("tag_id", 0));

        item(list(tags, "Home", "Work"), "Work").performClick();
        Intent detailIntent = shadowOf(tags).getNextStartedActivity();
        ActivityController<TagDetailActivity> detailController =
                Robolectric.buildActivity(TagDetailActivity.class, detailIntent).setup();
        TagDetailActivity detail = detailController.get();

        detail.findViewById(R.id.edit).performClick();
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        TagEditActivity edit = start(TagEditActivity.class, editIntent);
        EditText name = (EditText) edit.findViewById(R.id.tag_name);
        assertEquals("Work", name.getText().toString());
        name.setText("Job");
        TestApp.click(edit.findViewById(R.id.save));
        returnResult(detail, editIntent, edit);
        // Pausing and resuming the detail makes it reload the tag after the edit.
        detailController.pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(TestApp.texts(detail.getWindow().getDecorView()).contains("Job"));

        // Delete finishes the detail screen, and its result returns to the list, which then shows
        // only Home.
        shadowOf(detail).clickMenuItem(R.id.delete);
        returnResult(tags, detailIntent, detail);
        list(tags, "Home");
        // With its only tag deleted, the login has no tag titles, and getTagTitles returns null.
        assertNull(app.getLoginTagTable().getTagTitles(login, ","));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void twoPaneShowsTheTagBesideTheListAndDeletesIt() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        long work = addTag(app, "Work", "office logins");
        addTag(app, "Home", null);
        TagActivity tags = start(TagActivity.class, new Intent(app, TagActivity.class));
        item(list(tags, "Home", "Work"), "Work").performClick();
        final View pane = tags.findViewById(R.id.detail_fragment);
        // The detail pane fills in asynchronously, so the test waits until the description
        // appears.
        TestApp.idleUntil(() -> TestApp.find(pane, "office logins") != null);
        ((Toolbar) tags.findViewById(R.id.app_actionbar)).getMenu().performIdentifierAction(R.id.delete, 0);
        list(tags, "Home");
        assertNull(TestApp.find(pane, "office logins"));
        // The row still exists after the delete, with deleted set to 1.
        assertEquals(1, (int) app.getTagTable().queryRowById(work).getAsInteger("deleted"));
    }

    @Test
    public void theLoginEditorPicksTags() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        long work = addTag(app, "Work", null);
        addTag(app, "Home", null);
        PasswordEditActivity login = start(PasswordEditActivity.class,
                new Intent(app, PasswordEditActivity.class).putExtra("tag_id", new long[] {work}));
        login.findViewById(R.id.login_tags).performClick();
        Intent pickIntent = shadowOf(login).getNextStartedActivity();
        ActivityController<TagSelectionListActivity> pickController =
                Robolectric.buildActivity(TagSelectionListActivity.class, pickIntent).setup();
        TagSelectionListActivity pick = pickController.get();
        // Item views are Checkable, and Work starts checked from the editor's preselection.
        assertTrue(((Checkable) item(list(pick, "Home", "Work"), "Work")).isChecked());
        item(list(pick, "Home", "Work"), "Home").performClick();

        pick.findViewById(R.id.add_new).performClick();
        Intent newIntent = shadowOf(pick).getNextStartedActivity();
        // The picker is paused while the new-tag editor is in front; on resume its list reloads to
        // include "New".
        pickController.pause();
        TagEditActivity edit = start(TagEditActivity.class, newIntent);
        ((EditText) edit.findViewById(R.id.tag_name)).setText("New");
        TestApp.click(edit.findViewById(R.id.save));
        returnResult(pick, newIntent, edit);
        pickController.resume();
        item(list(pick, "Home", "New", "Work"), "New").performClick();

        pick.findViewById(R.id.finish).performClick();
        returnResult(login, pickIntent, pick);
        // The picked tags are shown as titles joined by ", ", in list order.
        assertEquals("Home, New, Work", ((TextView) login.findViewById(R.id.login_tags)).getText().toString());
    }
}
