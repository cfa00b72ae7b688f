/*
 * Seeds the login, tag and login-tag tables through the logged-on application, then reads titles
 * back through the filter clause and sort order that the login list uses. Login fields are stored
 * encrypted, so the filter is given both the plain keyword and its encrypted form.
 */
package com.obdavan.android.password.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the list of logins rests on: filter, order, soft delete and purge, icon lookup. */
@RunWith(RobolectricTestRunner.class)
public class LoginRecordRulesTest {

    private static long addLogin(PasswordApplication app, String title, String login) throws Exception {
        ContentValues values = new ContentValues();
        values.put("title", title);
        // The login field goes through encryptField, as the app stores it, so a keyword search on
        // it has to match the stored form.
        values.put("login", app.encryptField(login));
        return app.getEntryTable().insert(values);
    }

    private static long addTag(PasswordApplication app, long login) {
        ContentValues values = new ContentValues();
        values.put("title", "Work");
        long tag = app.getTagTable().insert(values);
        // Each call creates a new tag titled Work and links it to the login. The returned tag id
        // is what the tag filter takes.
        app.getLoginTagTable().addTags(login, new long[] {tag});
        return tag;
    }

    private static List<String> titles(PasswordApplication app, String keyword, long tag, int sorting) throws Exception {
        LoginRecordTable table = app.getEntryTable();
        List<String> params = new ArrayList<>();
        // buildFilterClause fills params with the bind values for its placeholders. They then
        // become the query's selection arguments, in the same order.
        String where = table.buildFilterClause(keyword, app.encryptField(keyword), tag, params);
        List<String> out = new ArrayList<>();
        try (Cursor cursor = table.queryColumns(new String[] {"title"}, where, params.toArray(new String[0]), table.getOrderBy(sorting))) {
            while (cursor.moveToNext()) {
                out.add(cursor.getString(0));
            }
        }
        return out;
    }

    @Test
    public void filterClauseMatchesTagTitleAndStoredFieldsOfLiveRows() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        long alpha = addLogin(app, "Alpha", "al");
        addLogin(app, "beta", "bob");
        app.getEntryTable().softDelete(addLogin(app, "gamma", "bob"));
        long work = addTag(app, alpha);
        // Tag 0 applies no tag filter. Tag 1 yields only beta, the untagged login, while the Work
        // tag's id yields Alpha. The soft-deleted gamma never appears.
        assertEquals(Arrays.asList("Alpha", "beta"), titles(app, null, 0, 4));
        assertEquals(Arrays.asList("beta"), titles(app, null, 1, 4));
        assertEquals(Arrays.asList("Alpha"), titles(app, null, work, 4));
        // "LPH" finds Alpha regardless of case, in the middle of the title. "bob" finds beta even
        // though its title lacks it, through the login, and combined with the Work tag nothing
        // qualifies.
        assertEquals(Arrays.asList("Alpha"), titles(app, "LPH", 0, 4));
        assertEquals(Arrays.asList("beta"), titles(app, "bob", 0, 4));
        assertEquals(Arrays.asList(), titles(app, "bob", work, 4));
    }

    @Test
    public void orderByFollowsTheSortingType() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        // Each pair is {access_count, last_access}: Alpha 1/300, beta 2/100, gamma 2/200.
        int[][] usage = {{1, 300}, {2, 100}, {2, 200}};
        String[] names = {"Alpha", "beta", "gamma"};
        for (int i = 0; i < names.length; i++) {
            ContentValues values = new ContentValues();
            values.put("access_count", usage[i][0]);
            values.put("last_access", usage[i][1]);
            app.getEntryTable().updateById(addLogin(app, names[i], "x"), values);
        }
        // Sorting 1 gives gamma, beta, Alpha, which fits most used first with ties going to the
        // later access. 2 fits last access ascending (100, 200, 300), 3 last access descending,
        // and 4 title order.
        assertEquals(Arrays.asList("gamma", "beta", "Alpha"), titles(app, null, 0, 1));
        assertEquals(Arrays.asList("beta", "gamma", "Alpha"), titles(app, null, 0, 2));
        assertEquals(Arrays.asList("Alpha", "gamma", "beta"), titles(app, null, 0, 3));
        assertEquals(Arrays.asList("Alpha", "beta", "gamma"), titles(app, null, 0, 4));
    }

    @Test
    public void softDeleteHidesRestoreBringsBackPurgeRemovesRowAndTags() throws Exception {
        PasswordApplication app = TestApp.logOn("pw");
        LoginRecordTable table = app.getEntryTable();
        long alpha = addLogin(app, "Alpha", "al");
        addLogin(app, "beta", "bob");
        addTag(app, alpha);
        // softDelete drops alpha from count, and restore brings it back. After a second soft
        // delete, purgeDeletedRecords removes the row for good, so queryRowById returns null.
        assertTrue(table.softDelete(alpha));
        assertEquals(1, table.count(null));
        assertTrue(table.restore(alpha));
        assertEquals(2, table.count(null));
        table.softDelete(alpha);
        assertTrue(app.getSession().purgeDeletedRecords());
        assertNull(table.queryRowById(alpha));
        // The raw query reads the link table directly to show that the purge also removed alpha's
        // tag links.
        try (Cursor links = app.getSession().rawQuery("SELECT login_id FROM LOGIN_TAG", null)) {
            assertEquals(0, links.getCount());
        }
        assertEquals(Arrays.asList("beta"), titles(app, null, 0, 4));
    }

    @Test
    public void iconCatalogFindsEachEntryByItsKey() {
        // Every entry of the three groups must be found again by its own key, so a key shared by
        // two entries would fail here. 186 is the expected total across the groups.
        for (IconCatalog.IconEntry[] group : new IconCatalog.IconEntry[][] {IconCatalog.webIcons, IconCatalog.cardIcons, IconCatalog.miscIcons}) {
            for (IconCatalog.IconEntry entry : group) {
                assertEquals(entry, IconCatalog.findByKey(entry.getKey()));
            }
        }
        assertEquals(186, IconCatalog.webIcons.length + IconCatalog.cardIcons.length + IconCatalog.miscIcons.length);
        // A key need not match its drawable's name: card_generic_credit resolves to card_credit,
        // ic_item_icon to misc_default, and tag to misc_tag.
        assertEquals(R.drawable.web_github, IconCatalog.findByKey("@drawable/web_github").getIconRes());
        assertEquals(R.drawable.card_credit, IconCatalog.findByKey("@drawable/card_generic_credit").getIconRes());
        assertEquals(R.drawable.misc_default, IconCatalog.findByKey("@drawable/ic_item_icon").getIconRes());
        assertEquals(R.drawable.misc_tag, IconCatalog.findByKey("@drawable/tag").getIconRes());
        // A key that isn't in the catalog gives null, and so does a null key, without throwing.
        assertNull(IconCatalog.findByKey("@drawable/ic_fol"));
        assertNull(IconCatalog.findByKey(null));
    }
}
