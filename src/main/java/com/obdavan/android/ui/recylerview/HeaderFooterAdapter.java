/*
 * Wraps a SelectableRecyclerAdapter so the RecyclerView shows one header row at position 0 and one
 * footer row at the last position, with every other position shifted down by one before being
 * passed to the wrapped adapter. wrap sets the inner adapter's headerCount to 1 and unwrap sets it
 * back to 0, so the two calls belong together when the wrapper is installed or removed. The header
 * and footer use reserved view types 0 and 1, fixed negative ids and HeaderFooterViewHolder.
 * Lifecycle callbacks for all other holders go to the wrapped adapter, and data observers are
 * registered on the wrapped adapter itself.
 */
package com.obdavan.android.ui.recylerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adapter with header and footer
 *
 */
class HeaderFooterAdapter extends RecyclerView.Adapter {

    /**
     * Holds the wrapped item rows; its position p appears here as p + 1.
     */
    SelectableRecyclerAdapter<RecyclerItemHolder> wrappedAdapter;
    final RecyclerFragment.HeaderFooterHolder headerHolder;
    final RecyclerFragment.HeaderFooterHolder footerHolder;

    /**
     * Reserved view types; getItemViewType throws if the wrapped adapter reports either value for
     * one of its rows.
     */
    private static final int FOOTER_TYPE = 1;
    private static final int HEADER_TYPE = 0;
    /**
     * Fixed ids that getItemId reports for the footer and header rows.
     */
    private static final long FOOTER_ID = -20;
    private static final long HEADER_ID = -10;

    private HeaderFooterAdapter(SelectableRecyclerAdapter<RecyclerItemHolder> wrappedAdapter,
                                RecyclerFragment.HeaderFooterHolder headerHolder,
                                RecyclerFragment.HeaderFooterHolder footerHolder) {
        this.wrappedAdapter = wrappedAdapter;
        this.headerHolder = headerHolder;
        this.footerHolder = footerHolder;
        // Copies the wrapped adapter's stable-id setting. This runs in the constructor because
        // RecyclerView.Adapter rejects a change to this setting once observers are registered.
        setHasStableIds(wrappedAdapter.hasStableIds());
    }

    /**
     * With an empty wrapped adapter getItemCount is 0, so this is -1 and no real position matches
     * the footer.
     */
    private int getLastPosition() {
        return getItemCount() - 1;
    }

    static HeaderFooterAdapter wrap(SelectableRecyclerAdapter<RecyclerItemHolder> wrappedAdapter,
                           RecyclerFragment.HeaderFooterHolder header,
                           RecyclerFragment.HeaderFooterHolder footer) {
        // Marks the wrapped adapter as having one row in front of its items; unwrap resets this to
        // 0.
        wrappedAdapter.headerCount = 1;
        return new HeaderFooterAdapter(wrappedAdapter, header, footer);
    }

    /**
     * Accepts a wrapper or a bare SelectableRecyclerAdapter and resets headerCount to 0 in both
     * cases. Returns null for null and throws for any other adapter type.
     */
    static SelectableRecyclerAdapter unwrap(RecyclerView.Adapter adapter) {
        if (adapter == null) { return null; }
        if (adapter instanceof HeaderFooterAdapter) {
            adapter = ((HeaderFooterAdapter)adapter).wrappedAdapter;
        }
        if (adapter instanceof SelectableRecyclerAdapter) {
            ((SelectableRecyclerAdapter)adapter).headerCount = 0;
            return (SelectableRecyclerAdapter) adapter;
        }
        throw new IllegalArgumentException("Unknown type of adapter.");
    }

    /**
     * Header and footer holders are built around the fixed views held by the HeaderFooterHolders.
     * Every other type is inflated by the wrapped adapter.
     */
    public RecyclerItemHolder createViewHolderForType(ViewGroup parent, int viewType) {
        if (viewType==HEADER_TYPE) {
            return HeaderFooterViewHolder.createHolder(headerHolder);
        }
        if (viewType == FOOTER_TYPE) {
            return HeaderFooterViewHolder.createHolder(footerHolder);
        }
        return wrappedAdapter.inflateViewHolder(parent, viewType);
    }

    /**
     * Header and footer holders are not forwarded, because the wrapped adapter never created them.
     */
    public void handleViewRecycled(RecyclerItemHolder holder) {
        if (!(holder instanceof HeaderFooterViewHolder)) {
            wrappedAdapter.onViewRecycled(holder);
        }
    }

    /**
     * Example: with 3 wrapped items the count is 5, positions 1 to 3 bind wrapped items 0 to 2,
     * and positions 0 and 4 bind nothing because their views are fixed.
     */
    public void bindViewHolder(RecyclerItemHolder holder, final int position) {
        // HEADER OR FOOTER VIEW
        if (position < 1 || position >= getItemCount()-1) {
            return;
        }
        wrappedAdapter.bindViewHolder(holder, position - 1);
    }

    /**
     * The default RecyclerView.Adapter implementation ignores payloads and calls
     * onBindViewHolder(holder, position), so a partial rebind still takes the shifted path above.
     */
    public final void bindViewHolder(RecyclerItemHolder holder, final int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * This is an identity check against the single header view; LinearDividerDecoration uses it to
     * skip the header and footer rows.
     */
    public boolean isHeaderView(View view) {
        return headerHolder.view == view;
    }

    public boolean isFooterView(View view) {
        return footerHolder.view == view;
    }

    /**
     * Header and footer holders get the RecyclerView.Adapter default result.
     */
    public boolean handleFailedToRecycle(RecyclerItemHolder holder) {
        if (!(holder instanceof HeaderFooterViewHolder)) {
            return wrappedAdapter.onFailedToRecycleView(holder);
        }
        return super.onFailedToRecycleView(holder);
    }

    public void handleViewAttached(RecyclerItemHolder holder) {
        if (!(holder instanceof HeaderFooterViewHolder)) {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    public void handleViewDetached(RecyclerItemHolder holder) {
        if (!(holder instanceof HeaderFooterViewHolder)) {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }


    @Override
    public int getItemCount() {
        // An empty or null wrapped adapter gives 0, so the header and footer are hidden as well
        // rather than shown alone; 3 items give 5 rows.
        return wrappedAdapter==null || wrappedAdapter.getItemCount()==0 ? 0
                : wrappedAdapter.getItemCount() + 2;
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            return HEADER_ID;
        }
        if (position == getLastPosition()) {
            return FOOTER_ID;
        }
        // Shifts past the header row to the wrapped adapter's position.
        return wrappedAdapter.getItemId(position-1);
    }

    @Override
    public int getItemViewType(int position) {
        final int wrappedtype;
        if (position == 0) {
            return HEADER_TYPE;
        }
        if (position == getLastPosition()) {
            return FOOTER_TYPE;
        }
        // A wrapped row reporting 0 or 1 would receive a header or footer holder from
        // createViewHolderForType, so it is rejected here.
        wrappedtype = wrappedAdapter.getItemViewType(position - 1);
        if (wrappedtype == FOOTER_TYPE || wrappedtype == HEADER_TYPE) {
            throw new IllegalStateException(
                    "Reserved view type is used:" + wrappedtype);
        }
        return wrappedtype;
    }

    /**
     * Forwarded so the wrapped adapter can track the RecyclerView it is shown in; the detach below
     * mirrors this.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
    }


    /**
     * Every holder this adapter creates is a RecyclerItemHolder, which makes these casts hold.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecyclerItemHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindViewHolder((RecyclerItemHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return handleFailedToRecycle((RecyclerItemHolder) holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        handleViewAttached((RecyclerItemHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        handleViewDetached((RecyclerItemHolder) holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        handleViewRecycled((RecyclerItemHolder) holder);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        // The observer is placed on the wrapped adapter, so that adapter's change notifications
        // reach the RecyclerView directly without passing through this wrapper.
        wrappedAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        wrappedAdapter.unregisterAdapterDataObserver(observer);
    }


    /**
     * ViewHolder for header and footer views
     */
    static class HeaderFooterViewHolder extends RecyclerItemHolder {

        /**
         * The header or footer whose view this holder wraps.
         */
        RecyclerFragment.HeaderFooterHolder holderView;

        public HeaderFooterViewHolder(RecyclerFragment.HeaderFooterHolder holder) {
            super(holder.view);
            holderView = holder;
        }

        /**
         * Returns HeaderFooterViewHolder for specified view
         *
         * @param holder        header or footer view
         * @return              Header/Footer ViewHolder
         */
        static RecyclerItemHolder createHolder(RecyclerFragment.HeaderFooterHolder holder) {
            // A View can have only one parent, and adding one that still has a parent throws.
            // Removing the view here lets the same header or footer view be placed in a newly
            // created holder.
            final View v = holder.view;

            // Detach view if it is currently attached to another parent
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            return new HeaderFooterViewHolder(holder);
        }

    }


}
