/*
 * Row model for ItemAdapter: a fixed id, an icon resource and a title, plus an optional Bundle of
 * extras that is created on the first put. Reads return the given default, or null for strings,
 * while no extras exist, so callers need no null check.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.os.Bundle;

public class ListItem implements Identifiable {

    final long id;
    final int iconRes;
    final CharSequence title;
    Bundle extras;

    public ListItem(long id, int iconRes, CharSequence title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = title;
    }

    /**
     * The title is resolved from a string resource through the context, and the int id is widened
     * to long.
     */
    public ListItem(Context context, int id, int iconRes, int title) {
        this.id = id;
        this.iconRes = iconRes;
        this.title = context.getText(title);
    }

    public void putInt(String key, int value) {
        if (extras==null) { extras = new Bundle(); }
        extras.putInt(key, value);
    }

    public void putString(String key, String value) {
        if (extras==null) { extras = new Bundle(); }
        extras.putString(key, value);
    }

    public int getInt(String key, int defaultValue) {
        if (extras==null) { return defaultValue; }
        return extras.getInt(key, defaultValue);
    }

    public String getString(String key) {
        if (extras==null) { return null; }
        return extras.getString(key);
    }

    /**
     * Uses 0 when the key or the extras are absent.
     */
    public int getInt(String key) {
        return getInt(key, 0);
    }


    @Override
    public long getId() {
        return id;
    }

    public CharSequence getTitle() { return title; };

    public int getIconRes() { return iconRes; }


}
