/*
 * Exercises TagTable and LoginTagTable through the application singleton: each test inserts tags
 * and logins with small ContentValues helpers, then checks what the listings, the title lookups
 * and the usage counts return. ids drains a cursor into a list of _id values in the cursor's own
 * order and closes it, so callers never hold an open cursor. The first test also upgrades a
 * separate in-memory database from schema 5 and reads the TAG row it seeds. All tables come from
 * the one PasswordApplication instance, so every helper writes into the same database the
 * assertions read.
 */
package com.obdavan.android.password.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdavan.android.password.PasswordApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules of TAG and LOGIN_TAG: the reserved tag 1, titles and ids, usage counts. */
@RunWith(RobolectricTestRunner.class)
public class TagTablesTest {

    private final PasswordApplication app = PasswordApplication.getInstance();

    /**
     * Only the title is set, and the row id that insert returns identifies the tag in later
     * asserts.
     */
    private long addTag(String title) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        return app.getTagTable().insert(values);
    }

    /**
     * The deleted flag is 0 for a live login and 1 for one that the usage counts must ignore.
     */
    private long addLogin(String title, int deleted) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("deleted", deleted);
        return app.getEntryTable().insert(values);
    }

    /**
     * An empty cursor gives an empty list because moveToFirst returns false. The order is whatever
     * the query produced, which is "_id" order for the queryTags calls here.
     */
    private static List<Long> ids(Cursor cursor) {
        List<Long> out = new ArrayList<>();
        for (boolean ok = cursor.moveToFirst(); ok; ok = cursor.moveToNext()) {
            out.add(cursor.getLong(cursor.getColumnIndex("_id")));
        }
        cursor.close();
        return out;
    }

    @Test
    public void tagOneIsNeverListedNorDeleted() {
        TagTable tags = app.getTagTable();
        long work = addTag("Work");
        // With false, queryTags leaves tag 1 out, and queryAll leaves it out too. Only
        // queryTags(true, ...) lists it, ahead of the user tag because of the "_id" ordering.
        assertEquals("[" + work + "]", ids(tags.queryTags(false, "_id")).toString());
        assertEquals("[" + work + "]", ids(tags.queryAll()).toString());
        assertEquals("[1, " + work + "]", ids(tags.queryTags(true, "_id")).toString());
        // deleteAll removes the user tags but keeps tag 1, so the listing that includes tag 1
        // still shows exactly that row.
        tags.deleteAll();
        assertEquals("[1]", ids(tags.queryTags(true, "_id")).toString());

        // A version 5 database gets the TAG table with tag 1 and the icon path in one go.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        TagTable.doUpgrade(old, 5, 10);
        Cursor row = old.rawQuery("SELECT title, icon_path, deleted FROM TAG WHERE _id = 1", null);
        row.moveToFirst();
        // Title, icon path and deleted flag are joined with "|", so one assert checks all three
        // columns of the seeded row.
        assertEquals("|@drawable/tag|0", row.getString(0) + "|" + row.getString(1) + "|" + row.getInt(2));
        row.close();
    }

    @Test
    public void titlesMapToIds() {
        LoginTagTable links = app.getLoginTagTable();
        addTag("Work");
        addTag("home");
        long login = addLogin("mail", 0);
        // A login with no links yields null, not an empty string.
        assertNull(links.getTagTitles(login, "\n"));

        // As an import hands them over: joined by "\r\n"; unknown titles are skipped.
        links.addTagsByTitles(login, "Work\r\nhome\r\nMissing\r\n");
        // Adding "Work" a second time creates no duplicate link: the title appears once below.
        links.addTagsByTitles(login, "Work");
        // home comes first even though Work's tag and link were added first and Work sorts first
        // by character code.
        assertEquals("home\nWork", links.getTagTitles(login, "\n"));
        // Asking for "," gives ", ", so the separator is not copied verbatim.
        assertEquals("home, Work", links.getTagTitles(login, ","));

        long copy = addLogin("mail copy", 0);
        // Feeding one login's newline-joined titles into another copies the tags, so
        // addTagsByTitles accepts "\n" as well as the "\r\n" of an import.
        links.addTagsByTitles(copy, links.getTagTitles(login, "\n"));
        assertEquals(links.getTagsForLogin(login).size(), links.getTagsForLogin(copy).size());
        assertEquals("home\nWork", links.getTagTitles(copy, "\n"));
    }

    @Test
    public void usageCountsLiveLoginsOnly() {
        LoginTagTable links = app.getLoginTagTable();
        long work = addTag("Work");
        long home = addTag("Home");
        links.addTags(addLogin("a", 0), new long[] {work, home});
        links.addTags(addLogin("b", 0), new long[] {work});
        links.addTags(addLogin("gone", 1), new long[] {work});
        addLogin("c", 0);
        addLogin("d", 0);
        addLogin("gone too", 1);

        // work is linked to a, b and gone, but gone has deleted = 1, so it counts 2; home is
        // linked only to a, so it counts 1.
        Map<Long, Integer> expected = new HashMap<>();
        expected.put(work, 2);
        expected.put(home, 1);
        assertEquals(expected, links.countTagUsage());
        // c and d are the live logins without tags; gone too has no tags either but is deleted, so
        // the count is 2.
        assertEquals(2, links.countUnusedLogins());
    }
}
