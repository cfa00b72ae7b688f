/*
 * Contract for items with a long id, which ListItemAdapter uses to map ids to positions.
 */
package com.obdavan.android.ui.recylerview;

public interface Identifiable {
    public long getId();
}
