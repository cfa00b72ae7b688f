/*
 * Base list entry that holds an id, chooses its view type and fills a view holder.
 */
package com.obdavan.android.ui.recycler;

public abstract class AdapterItem {
    protected long id;

    public AdapterItem(long id) {
        this.id = id;
    }

    public abstract int getViewType();

    public abstract void bind(ItemListAdapter adapter, BaseViewHolder holder);
}
