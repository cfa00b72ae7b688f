/*
 * ItemAdapter for SubtitleItem rows. It returns SubtitleViewHolder from createViewHolder and
 * extends bindItemView to set the subtitle after the icon and title. Because ItemAdapter routes
 * both creation and binding through these hooks, every row holder is a SubtitleViewHolder, which
 * the cast in bindItemView relies on; each item must also be a SubtitleItem.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import com.obdavan.android.AppResources;

public class SubtitleItemAdapter<ITEM extends SubtitleItem> extends ItemAdapter {

    public SubtitleItemAdapter(Context context, List items, int layoutRes, boolean keepSelectionOnStart) {
        super(context, items, layoutRes, keepSelectionOnStart);
    }

    public SubtitleItemAdapter(Context context, List<ITEM> items, boolean keepSelectionOnStart) {
        // Uses the built-in two-line layout with an image.
        this(context, items, AppResources.Layout.list_text2_with_image, keepSelectionOnStart);
    }

    @Override
    public IconViewHolder createViewHolder(ViewGroup parent, View itemView, View selView, int viewType) {
        return new SubtitleViewHolder(itemView, viewType);
    }

    @Override
    public RecyclerItemHolder createHolder(ViewGroup parent, View itemView, View selView, int viewType) {
        return createViewHolder(parent, itemView, selView, viewType);
    }

    @Override
    public void bindItemView(IconViewHolder holder, int position) {
        super.bindItemView(holder, position);
        // The icon and title are already bound by this point; only the subtitle text is added.
        SubtitleItem item = (SubtitleItem) getItem(position);

        ((SubtitleViewHolder)holder).subtitleView.setText(item.subtitle);
    }

    @Override
    public void bindViewHolder(RecyclerItemHolder holder, int position) {
        bindItemView((IconViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((IconViewHolder) holder, position);
    }

}
