/*
 * Builds and shows the drawer list of tags, each with the number of logins that use it. loadTags
 * reads the tags in case-insensitive title order, puts an all-passwords item with id 0 first, and
 * fills counts from the login-tag and entry tables. It then drops every item except id 0 whose
 * count is zero or less. Id 1 stands for logins without a tag and gets a localized title. The
 * adapter copies the id 0 count into a separate text view on construction and on reload.
 */
package com.obdavan.android.password.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.database.IconCatalog;
import com.obdavan.android.password.database.IconCatalog.IconEntry;
import com.obdavan.android.ui.list.DrawerListAdapter;
import com.obdavan.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TagListAdapter extends DrawerListAdapter {
    public static class TagViewHolder extends DrawerViewHolder {

        TextView countView;

        @Override
        public void init(View view) {
            super.init(view);
            countView = view.findViewById(R.id.count);
        }

        @Override
        public void bindData(BaseAdapter adapter, Context context, int position, DrawerItem item) {
            super.bindData(adapter, context, position, item);
            TagItem tagItem = (TagItem) item;
            // If the key matches no entry, the icon is not changed here. Only a thrown lookup sets
            // the tag drawable.
            try {
                IconEntry iconEntry = IconCatalog.findByKey(tagItem.iconPath);
                if (iconEntry != null) {
                    getIconView().setImageResource(iconEntry.getIconRes());
                }
            } catch (Exception e) {
                e.printStackTrace();
                getIconView().setImageResource(R.drawable.misc_tag);
            }
            countView.setText(String.valueOf(tagItem.getCount()));
        }
    }

    public static class TagItem extends DrawerItem {

        int count;
        String iconPath;

        TagItem(long id, String title) {
            // Each tag starts with the tag drawable, and its count stays 0 until applyCounts sets
            // it.
            super(id, R.drawable.misc_tag, title, null);
        }

        int getCount() {
            return count;
        }

        void setCount(int count) {
            this.count = count;
        }

        void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }
    }

    private int cachedColor = 0;
    private TextView allCountView;

    public TagListAdapter(Context context, List<DrawerItem> tags, TextView allCountView) {
        super(context, tags, R.layout.drawer_tag_list_item, TagViewHolder.class);
        this.allCountView = allCountView;
        updateAllCount(tags);
    }

    /**
     * Sets each item's count by id from countsById; an id missing from the map gets 0. Every item
     * is cast to TagItem.
     */
    private static void applyCounts(PasswordApplication application, List<DrawerItem> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        Map<Long, Integer> counts = countsById(application);
        for (DrawerItem item : tags) {
            Integer count = counts.get(item.getId());
            ((TagItem) item).setCount(count == null ? 0 : count);
        }
    }

    /**
     * Starts from the per-tag usage counts and writes two fixed ids into that same map. Id 1 gets
     * the number of logins with no tag, and id 0 gets the total entry count.
     */
    private static Map<Long, Integer> countsById(PasswordApplication application) {
        final Map<Long, Integer> counts = application.getLoginTagTable().countTagUsage();
        counts.put(1L, application.getLoginTagTable().countUnusedLogins());
        counts.put(0L, application.getEntryTable().count(null));
        return counts;
    }

    /**
     * Load tags from the database synchronously.
     */
    public static List<DrawerItem> loadTags(PasswordApplication ctx) {
        Cursor cursor = null;
        final List<DrawerItem> result = new ArrayList<>();
        // Added first so it stays at index 0, which updateAllCount and hasTags rely on.
        final TagItem allItem = new TagItem(0L, ctx.getString(R.string.all_passwords));
        result.add(allItem);
        // Add all tags.
        try {
            cursor = ctx.getTagTable()
                    .queryTags(true, "title COLLATE NOCASE");
            int idx_title = cursor.getColumnIndex("title");
            int idx_id = cursor.getColumnIndex("_id");
            int idx_iconPath = cursor.getColumnIndex("icon_path");

            // The cursor is closed in finally even if a read throws. Counts are applied only after
            // it is closed.
            for (boolean rc = cursor.moveToFirst(); rc; rc = cursor.moveToNext()) {
                final TagItem item = new TagItem(cursor.getLong(idx_id), null);
                // Id 1's stored title is replaced by the localized "without tag" text.
                if (item.getId() == 1) {
                    // Empty string's category(without tag).
                    item.setTitle(ctx.getString(R.string.login_without_tag));
                } else {
                    item.setTitle(cursor.getString(idx_title));
                }
                item.setIconPath(cursor.getString(idx_iconPath));
                result.add(item);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        applyCounts(ctx, result);

        // remove empty category(include empty string category)
        final Iterator<DrawerItem> drawerItemIterator = result.iterator();
        while (drawerItemIterator.hasNext()) {
            final TagItem item = (TagItem) drawerItemIterator.next();
            // Id 0 is kept even with a count of 0. For example, a tag no login uses is removed,
            // and so is id 1 when every login has a tag.
            if (item.getCount() <= 0 && item.getId() != 0L) {
                drawerItemIterator.remove();
            }
        }
        return result;
    }

    /**
     * Nothing changes if the list has no id 0 item.
     */
    private void updateAllCount(List<DrawerItem> tags) {
        for (DrawerItem item: tags) {
            if (item.getId() == 0L) {
                allCountView.setText(String.valueOf(((TagItem)item).count));
                break;
            }
        }
    }

    /**
     * Linear search by id, returning -1 when the list is null, empty or has no match.
     */
    public int positionOfId(long id) {
        List<DrawerItem> items = getItems();
        if (items == null || items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSecondaryTextColor(Context ctx, DrawerItem item) {
        // A value of 0 means not yet read. After the first read, the same color is returned for
        // every item.
        if (cachedColor == 0) {
            cachedColor = DisplayUtils.getThemeColor(ctx, R.attr.colorPrimary);
        }
        return cachedColor;
    }

    /**
     * Reloads the tags and refreshes the list and the total count.
     */
    public void reload(PasswordApplication ctx) {
        List<DrawerItem> tags = loadTags(ctx);
        setItems(tags);
        // The list is refreshed before the separate count view is updated from the same loaded
        // tags.
        notifyDataSetChanged();
        updateAllCount(tags);
    }

    /**
     * The all-passwords row is counted here. One row means no tags, and two rows whose second id
     * is 1 means only the untagged group. For example, ids [0, 1] give false and [0, 5] give true.
     */
    public boolean hasTags() {
        int count = getCount();
        if (count <= 1) {
            return false;
        } else if (count <= 2 && getItemId(1) == 1) {
            return false;
        }
        return true;
    }
}
