/*
 * Shows a list of ListItem objects as IconViewHolder rows, setting each row's icon and title.
 * Creation goes from createHolder to createViewHolder, binding from bindViewHolder or
 * onBindViewHolder to bindItemView, and background setup from applyViewHolderBackground to
 * configureViewHolder. A subclass such as SubtitleItemAdapter therefore overrides the typed hook
 * and still receives every call.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ItemAdapter<ITEM extends ListItem> extends ListItemAdapter {

    public ItemAdapter(Context context, List items, int layoutRes, boolean keepSelectionOnStart) {
        super(context, items, layoutRes, keepSelectionOnStart);
    }

    public IconViewHolder createViewHolder(ViewGroup parent, View itemView, View selView, int viewType) {
        return new IconViewHolder(itemView, viewType);
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent, View itemView, View selView, int viewType) {
        return createViewHolder(parent, itemView, selView, viewType);
    }

    public void bindItemView(IconViewHolder holder, int position) {
        // The base binding runs first; the icon and title are then set on top of it.
        super.bindViewHolder(holder, position);
        ListItem item = (ListItem) getItem(position);
        holder.iconView.setImageResource(item.iconRes);
        holder.titleView.setText(item.title);
    }

    @Override
    public void bindViewHolder(RecyclerItemHolder holder, int position) {
        bindItemView((IconViewHolder) holder, position);
    }

    /**
     * Runs once for each new holder; the default gives it the selectable background.
     */
    protected void configureViewHolder(IconViewHolder holder, int viewType) {
        // This calls the superclass version directly. Calling this.applyViewHolderBackground would
        // go back into configureViewHolder and never return.
        super.applyViewHolderBackground(holder, viewType);
    }

    @Override
    protected void applyViewHolderBackground(RecyclerItemHolder holder, int itemType) {
        configureViewHolder((IconViewHolder) holder, itemType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((IconViewHolder) holder, position);
    }

}
