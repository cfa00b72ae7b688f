/*
 * Backs a selectable list with a list of AdapterItem objects. Each item's id is used as the stable
 * id, and each item's view type is the layout to inflate. Binding runs in two steps: the base
 * adapter first sets the row background from the selection state, then the item fills the holder.
 * Lookups by id scan the list in order.
 */
package com.obdavan.android.ui.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class ItemListAdapter extends SelectableAdapter {
    /**
     * The caller's list itself is kept, so later edits to it show only after a notify call such as
     * the one in setItems.
     */
    private List<AdapterItem> items;

    public ItemListAdapter(Context context, List<AdapterItem> items, boolean selectable) {
        super(context, selectable);
        this.items = items;
    }

    public AdapterItem getItem(int index) {
        // An out-of-range index gives null rather than throwing, and bindItem skips null items.
        return index < 0 || index >= getItemCount() ?
                null :
                items.get(index);
    }

    public List<AdapterItem> getItems() {
        return items;
    }

    @Override
    public final void bindViewHolder(BaseViewHolder holder, int position) {
        super.bindViewHolder(holder, position);
        bindItem(holder, getItem(position), position);
    }

    public void bindItem(BaseViewHolder holder, AdapterItem adapterItem, int position) {
        if (adapterItem != null) adapterItem.bind(this, holder);
    }

    @Override
    protected boolean isClickable(View view, int viewType) {
        // Message rows are never clickable, on top of the base rule that rejects the section type
        // -1.
        return viewType != MessageViewHolder.messageLayout && super.isClickable(view, viewType);
    }

    public AdapterItem getItemForId(long id) {
        return getItem(indexOfId(id));
    }

    @Override
    public int indexOfId(long id) {
        if (items != null && items.size() > 0) {
            int counter = 0;
            for (AdapterItem item : items) {
                // Returns the first match, so with duplicate ids the later items can't be found by
                // id.
                if (item.id == id) return counter;
                counter++;
            }
        }
        return -1;
    }

    public void setItems(List<AdapterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Gives -1 outside the list; inside it, the item's own id serves as the stable id the base
        // adapter relies on.
        return position < 0 || position >= getItemCount() ? -1 : items.get(position).id;
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((BaseViewHolder) viewHolder, position);
    }
}
