/*
 * Adapter over a caller's List of Identifiable items. A position indexes the list directly and an
 * id comes from the item's getId; the list reference is stored as given.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;

import java.util.List;

public abstract class ListItemAdapter<ITEM extends Identifiable, VH extends RecyclerItemHolder>
        extends SelectableRecyclerAdapter<VH> {

    private List<ITEM> items;

    public ListItemAdapter(Context context, List<ITEM> items, int itemLayoutRes, boolean keepSelectionOnStart) {
        super(context, itemLayoutRes, keepSelectionOnStart);

        this.items = items;
    }

    /**
     * Scans the list in order and returns the index of the first match, so with duplicate ids the
     * earliest one wins. Returns -1 for a null or empty list or when no item matches.
     */
    @Override
    public int getPositionForId(long id) {
        if (items==null || items.size()<=0) {
            return -1;
        }
        int pos = 0;
        for (ITEM item: items) {
            if (item.getId()==id) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Out-of-range positions give null instead of throwing; getItemId gives -1 in the same case.
     */
    public ITEM getItem(int position) {
        return (position<0 || position>=getItemCount()) ? null : items.get(position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return (position<0 || position>=getItemCount()) ? -1 : items.get(position).getId();
    }


}
