package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Checkable;

import com.obdavan.android.AppResources;
import com.obdavan.android.util.DisplayUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Base adapter for a {@link RecyclerView} that keeps a selected item, a selection mode and
 * a set of checked items.
 *
 * @param <VH> a subclass of {@link RecyclerItemHolder}
 */

public abstract class SelectableRecyclerAdapter<VH extends RecyclerItemHolder> extends RecyclerView.Adapter {
    /**
     * Shared by every holder. In selection mode a click only changes selectedIds and never reaches
     * itemClickListener. Outside it, the click may toggle the checked state and is then forwarded.
     */
    final View.OnClickListener clickListener = new View.OnClickListener() {

        @SuppressWarnings( "unchecked" )
        @Override
        public void onClick(View clickedView) {
            // ignore clicks while detached
            if (recyclerView != null) {

                // find the view that is currently attached
                View itemView = clickedView;
                // The listener sits on the inflated sub-layout nested inside the common item view.
                // getChildViewHolder needs a direct child of the RecyclerView, so walk up until
                // the parent is the RecyclerView.
                while (itemView != null && itemView.getParent() != recyclerView) {
                    itemView = (View) itemView.getParent();
                }

                // now get the holder
                RecyclerItemHolder holder = (RecyclerItemHolder) recyclerView.getChildViewHolder(itemView);
                if (holder != null) {
                    long id = holder.getItemId();
                    if (inSelectionMode) {
                        if (!multiSelect) {
                            // Without multiSelect, clicking an unselected id clears every other
                            // selection and selects only that id, unless the interceptor vetoes
                            // it. Clicking an already selected id does nothing.
                            if (!selectedIds.contains(id)) {
                                // clear all current selections
                                clearAndRefresh(selectedIds);
                                // now let's check if we have interceptor
                                if (selectionInterceptor == null || !selectionInterceptor.onInterceptSelection(itemView,
                                        getPositionForId(id), id)) {
                                    selectedIds.add(id);
                                    refreshItemById(id);
                                }
                            }
                        } else {
                            // With multiSelect a click toggles the id in selectedIds, and other
                            // selections stay.
                            if (!selectedIds.contains(id)) {
                                selectedIds.add(id);
                                refreshItemById(id);
                            } else {
                                selectedIds.remove(id);
                                refreshItemById(id);
                            }
                        }
                    } else {
                        // single view selection
                        if (selectionMode != SelectionMode.NONE && canSelectView(holder.backgroundView, holder.getItemViewType())) {
                            updateChecked(holder);
                        }
                        if (itemClickListener != null) {
                            // Adapter positions include header rows. Subtracting headerCount gives
                            // the dataset position, e.g. adapter position 3 with one header
                            // reports 2.
                            itemClickListener.onItemClick(clickedView, holder.getAdapterPosition() - headerCount, id);
                        }
                    }
                }
            }
        }
    };
    private final int itemType;
    private HashSet<Long> checkedIds;
    private HashSet<Long> selectedIds;
    /**
     * Number of header rows ahead of the data. Adapter position = dataset position + headerCount.
     */
    int headerCount;
    private boolean inSelectionMode;
    private boolean multiSelect;
    private SelectionMode selectionMode;
    private int rippleColor;
    private int windowBackground;
    LayoutInflater inflater;
    private RecyclerView recyclerView;
    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;
    final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @SuppressWarnings( "unchecked" )
        @Override
        public boolean onLongClick(View clickedView) {
            boolean handled = false;
            if (recyclerView != null) {
                // find the view that is currently attached
                View itemView = clickedView;
                while (itemView != null && itemView.getParent() != recyclerView) {
                    itemView = (View) itemView.getParent();
                }
                RecyclerItemHolder holder = (RecyclerItemHolder) recyclerView.getChildViewHolder(itemView);
                if (holder != null && itemLongClickListener != null) {
                    handled = itemLongClickListener.onItemLongClick(clickedView, holder.getAdapterPosition() -
                            headerCount, holder.getItemId());
                }
            }
            return handled;
        }
    };
    int selectableBackground;
    /**
     * -1 means no item is selected.
     */
    private long selectedItemId;
    private SelectionInterceptor selectionInterceptor;
    boolean keepSelection;

    public SelectableRecyclerAdapter(Context context, int itemType, boolean keepSelectionOnStart) {
        super();
        this.selectionMode = SelectionMode.NONE;
        this.selectedItemId = -1;
        this.headerCount = 0;
        this.keepSelection = keepSelectionOnStart;
        this.checkedIds = new HashSet<>();
        this.selectedIds = new HashSet<>();
        this.inSelectionMode = false;
        this.itemType = itemType;
        this.selectableBackground = DisplayUtils.getThemeAttributeResourceId(context, AppResources.Attr.selectableItemBackground);
        this.windowBackground = DisplayUtils.getThemeAttributeResourceId(context, android.R.attr.windowBackground);
        this.rippleColor = DisplayUtils.getThemeAttributeResourceId(context, AppResources.Attr.colorControlHighlight);
        // Stable ids require getItemId to return one id per row that does not change while the row
        // exists.
        setHasStableIds(true);
    }

    /**
     * Copies to an array and clears the set before refreshing, so rebound rows no longer find
     * their ids in it. Without an attached RecyclerView the set is still cleared, but nothing is
     * refreshed.
     */
    private void clearAndRefresh(HashSet<Long> idSet) {
        if (idSet != null && idSet.size() > 0) {
            Long[] ids = idSet.toArray(new Long[idSet.size()]);
            idSet.clear();
            if (recyclerView != null) {
                // you can't iterate while you're deleting so go the array route
                for (Long id : ids) {
                    refreshItemById(id);
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, for a null or empty collection, so callers of
     * getCheckedIds and getSelectedIds must handle null.
     */
    private long[] toLongArray(Collection<Long> idCollection) {
        long[] idArray = null;
        if (idCollection != null && idCollection.size() != 0) {
            idArray = new long[idCollection.size()];
            Iterator<Long> iterator = idCollection.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                idArray[i++] = iterator.next();
            }
        }
        return idArray;
    }

    private void refreshAll(HashSet<Long> idSet) {
        if (recyclerView != null && idSet != null && idSet.size() > 0) {
            for (long id : idSet) {
                refreshItemById(id);
            }
        }
    }

    /**
     * Gets the layout resource for this adapter
     *
     * @param itemType the item type of the layout
     * @return the layout resource ID
     */
    public int getLayoutResource(int itemType) {
        // By default the item type itself is used as the layout resource id. Subclasses override
        // this to map types to layouts.
        return itemType;
    }

    /**
     * Gets the position in dataset that belongs to the given {@code id}
     *
     * @param id the id of the item
     * @return the associated position in underlying dataset. -1 if the item doesn't exist
     */
    public abstract int getPositionForId(long id);

    /**
     * Gets the first visible position in the given adapter
     *
     * @param layoutManager the linear layout manager used by the recycler view to which this adapter has been
     *                      attached
     * @return the position of the first positioned view. -1 if no view is visible
     */
    public int getFirstVisiblePosition(LinearLayoutManager layoutManager) {
        int position = -1;
        if (layoutManager != null) {
            // Converts to a dataset position. E.g. headerCount 1 and first visible adapter
            // position 4 give 3. Adapter position 0 is reported as 0.
            position = layoutManager.findFirstVisibleItemPosition();
            if (position != -1) {
                // if we see the header view then return 0
                if (position == 0) {
                    position = 0;
                } else {
                    // there is header view at 0 position. Represent items based on 0
                    position -= headerCount;
                }
            }
        }
        return position;
    }

    /**
     * Uses the inflater, which is set only while attached to a RecyclerView. Click listeners are
     * bound only if a listener was set before this holder was created, and they go on the inflated
     * sub-layout, not on the outer item view.
     */
    public VH inflateViewHolder(ViewGroup viewGroup, int itemType) {

        // inflate the common adapter view which has the view stub
        View itemView = inflater.inflate(AppResources.Layout.recycler_view_item, viewGroup, false);

        // setup subclass layout
        int layoutResId = getLayoutResource(itemType);
        ViewStub stub = itemView.findViewById(AppResources.Id.view_stub);
        stub.setLayoutResource(layoutResId);
        View inflated = stub.inflate();

        // create holder
        VH holder = createHolder(viewGroup, itemView, inflated, itemType);
        // Overwrites any backgroundView set by createHolder. It must be set before
        // applyViewHolderBackground, which reads it.
        holder.backgroundView = inflated;

        applyViewHolderBackground(holder, itemType);

        // add listeners
        if (itemClickListener != null && isItemClickable(inflated, itemType)) {
            inflated.setOnClickListener(clickListener);
        }

        if (itemLongClickListener != null && isItemLongClickable(inflated, itemType)) {
            inflated.setOnLongClickListener(longClickListener);
        }
        return holder;
    }

    /**
     * Sub-classes should implement to return the {@link RecyclerItemHolder} for the {@code created}
     * view from their layout
     *
     * @param viewGroup Container in which the view is going to be added
     * @param container the common item view that holds the created view
     * @param created   the view created from the sub-class layout
     * @param itemType  the item type as passed in {@link #onCreateViewHolder(ViewGroup, int)}
     * @return the holder for the {@code created} view
     */
    public abstract VH createHolder(ViewGroup viewGroup, View container, View created, int itemType);

    /**
     * Refreshes the item at the given position. The implementation simply calls
     * {@link RecyclerView.Adapter#notifyItemChanged(int)}.
     * The computation of position is accounting for the header view(s) if any.
     *
     * @param position the position to refresh
     * @see #refreshItemById(long)
     */
    public void refreshItem(int position) {
        // Takes a dataset position. headerCount is added to reach the adapter position.
        notifyItemChanged(headerCount + position);
    }

    /**
     * Refreshes the item displaying the item using its underlying id. In short this calls the {@link #getPositionForId(long)}
     * and then {@link #refreshItem(int)} on the position
     *
     * @param id the id to refresh
     */
    public void refreshItemById(long id) {
        // Ids not present in the data are ignored.
        int pos = getPositionForId(id);
        if (pos >= 0) {
            refreshItem(pos);
        }
    }

    void restoreState(Bundle savedInstanceState) {
        // Restores only when no selection has been made yet, so a selection set before restore
        // wins over the saved one.
        if (savedInstanceState != null && selectedItemId < 0) {
            selectedItemId = savedInstanceState.getLong("MRA_selectedItemId", selectedItemId);
        }
    }

    void saveState(Bundle outState) {
        // Only ids above zero are written, so a bundle without the key leaves restoreState at the
        // current value.
        if (selectedItemId > 0) {
            outState.putLong("MRA_selectedItemId", selectedItemId);
        }
    }

    public void selectItem(View view, int position, long id, boolean multiSelect) {
        // Enters selection mode and fixes the click behaviour for the whole session. An
        // interceptor returning true vetoes adding the id, but the mode is still entered.
        this.inSelectionMode = true;
        this.multiSelect = multiSelect;
        if (selectionInterceptor == null || !selectionInterceptor.onInterceptSelection(view, position, id)) {
            selectedIds.add(id);
            refreshItemById(id);
        }
    }

    /**
     * Sets the checked mode of the views
     *
     * @param selectionMode one of {@link SelectionMode SelectionModes}. Default is {@link SelectionMode#NONE}
     */
    public void setSelectionMode(SelectionMode selectionMode) {
        this.selectionMode = selectionMode;
        // uncheck all items when mode changes
        clearAndRefresh(checkedIds);
    }

    void updateChecked(RecyclerItemHolder holder) {
        if (holder.backgroundView instanceof Checkable) {
            Checkable checkable = (Checkable) holder.backgroundView;
            // MULTIPLE toggles the clicked view and mirrors its new state in checkedIds.
            if (selectionMode == SelectionMode.MULTIPLE) {
                checkable.toggle();
                if (checkable.isChecked()) {
                    checkedIds.add(holder.getItemId());
                } else {
                    checkedIds.remove(holder.getItemId());
                }
            }
            // single mode
            else if (selectionMode == SelectionMode.SINGLE) {
                // only if the current item is unchecked
                if (!checkable.isChecked()) {
                    // removed existing checked
                    if (checkedIds.size() > 0) {
                        int pos = getPositionForId(checkedIds.iterator().next());
                        if (pos >= 0) {
                            refreshItem(pos);
                        }
                        checkedIds.clear();
                    }
                    // check the current one
                    checkable.setChecked(true);
                    checkedIds.add(holder.getItemId());
                }
            }
        }
    }

    /**
     * Apply the view holder's background when the holder is first created. The default implementation
     * only sets the selectable background if the item is clickable. Sub-classes should override
     * this method to change the initial behaviour.
     *
     * @param holder   the created view holder
     * @param itemType the type of the item
     * @see #isItemClickable(View, int)
     */
    protected void applyViewHolderBackground(VH holder, int itemType) {

        // only change background if this item is clickable
        if (isItemClickable(holder.backgroundView, itemType)) {
            // Non-clickable items keep the background from their layout.
            holder.backgroundView.setBackgroundResource(selectableBackground);
        }
    }

    /**
     * Sets the checked views using their given ids
     *
     * @param ids the ids to be checked
     */
    public void setCheckedIds(long[] ids) {
        // A null or empty array simply unchecks everything.
        clearAndRefresh(checkedIds);
        if (ids != null && ids.length > 0) {
            for (long id : ids) {
                checkedIds.add(id);
            }
        }
        refreshAll(checkedIds);
    }

    /**
     * Subclasses can override to set the background of the view holder to any arbitrary value. The implementation
     * simply returns {@link android.R.color#transparent}.
     *
     * @param holder   the holder to bind
     * @param position the position to bind
     */
    protected int getItemBackgroundColor(VH holder, int position) {
        return android.R.color.transparent;
    }

    /**
     * Binds the selection state of the view holder. The default implementation sets its background
     * by the selected items and updates its checked state
     *
     * @param viewHolder the view holder that is bound
     * @param position   the position of the viewholder
     */
    @SuppressWarnings( "unchecked" )
    public void bindViewHolder(VH viewHolder, int position) {

        // Background priority: ids in selectedIds get rippleColor, then the kept selected item
        // gets windowBackground, then the subclass color. keepSelection applies whether or not
        // selection mode is on.
        if (inSelectionMode) {
            if (selectedIds.contains(viewHolder.getItemId())) {
                viewHolder.setBackgroundRes(rippleColor);
            } else if (keepSelection && selectedItemId == viewHolder.getItemId()) {
                viewHolder.setBackgroundRes(windowBackground);
            } else {
                viewHolder.setBackgroundRes(getItemBackgroundColor(viewHolder, position));
            }
        } else if (keepSelection) {
            if (selectedItemId == viewHolder.getItemId()) {
                viewHolder.setBackgroundRes(windowBackground);
            } else {
                viewHolder.setBackgroundRes(getItemBackgroundColor(viewHolder, position));
            }
        } else {
            viewHolder.setBackgroundRes(getItemBackgroundColor(viewHolder, position));
        }

        // set the state of the item
        if (selectionMode != SelectionMode.NONE && viewHolder.backgroundView instanceof Checkable) {
            Checkable checkable = (Checkable) viewHolder.backgroundView;
            // Uses getItemId(position) rather than the holder's id. setChecked runs only when the
            // state differs.
            boolean checked = checkedIds.contains(getItemId(position));
            if (checkable.isChecked() != checked) {
                checkable.setChecked(checked);
            }
        }
    }

    /**
     * Checks whether a background view can be checked on click. Subclasses should override if
     * certain views should not change their checked state
     *
     * @param backgroundView the views that should be checked for their "selectability"
     * @param itemType       the type of item
     * @return <code>true</code> by default
     */
    protected boolean canSelectView(View backgroundView, int itemType) {
        return true;
    }

    public long[] getCheckedIds() {
        return toLongArray(checkedIds);
    }

    protected boolean isItemClickable(View view, int itemType) {
        return true;
    }

    /**
     * Gets the last visible position in the given adapter
     *
     * @param layoutManager the linear layout manager used by the recycler view to which this adapter has been
     *                      attached
     * @return the position of the last positioned view. -1 if no view is visible
     */
    public int getLastVisiblePosition(LinearLayoutManager layoutManager) {
        int position = -1;
        if (layoutManager != null) {
            position = layoutManager.findLastVisibleItemPosition();
            if (position != -1) {
                // if we see the header view then return 0
                if (position == 0) {
                    position = 0;
                } else {
                    // there is header view at 0 position. Represent items based on 0
                    position -= headerCount;
                }
            }
        }
        return position;
    }

    public long[] getSelectedIds() {
        return toLongArray(selectedIds);
    }

    /**
     * Gets the item view type used by this adapter
     *
     * @return the item type
     */
    public final int getItemType() {
        return itemType;
    }

    public void clearSelection() {
        // Leaves multiSelect, checkedIds and selectedItemId as they are.
        this.inSelectionMode = false;
        if (selectedIds.size() > 0) {
            clearAndRefresh(selectedIds);
        }
    }

    /**
     * Sets the selected item id, refreshing the previously and the newly selected items when the
     * selection is kept
     *
     * @param id the id to select, -1 for none
     */
    public void setSelectedItemId(long id) {
        // Refreshes the old and the new row only when keepSelection is on and the id is above
        // zero. E.g. going from 5 to 9 refreshes the rows with ids 5 and 9, and going from 5 to -1
        // refreshes only row 5.
        if (selectedItemId != id) {
            if (keepSelection && selectedItemId > 0L) {
                refreshItemById(selectedItemId);
            }
            selectedItemId = id;
            if (keepSelection && selectedItemId > 0L) {
                refreshItemById(selectedItemId);
            }
        }
    }

    /**
     * Gets the current {@code selectedItemId}. A previously saved value is restored by
     * {@link #restoreState(Bundle)}.
     *
     * @return the current value of {@code selectedId}, -1 if nothing is selected
     */
    public long getSelectedItemId() {
        return selectedItemId;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the same type, the one given to the constructor.
        return itemType;
    }

    /**
     * Checks whether a listener can be attached to the item view. The default implementation
     * returns result of {@link #isItemClickable(View, int)}
     *
     * @param view     the item view to check
     * @param itemType the type of item
     * @return by default, calls and returns value from {@link #isItemClickable(View, int)}
     * @see #isItemClickable(View, int)
     */
    protected boolean isItemLongClickable(View view, int itemType) {
        return isItemClickable(view, itemType);
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((VH) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        return inflateViewHolder(viewGroup, itemType);
    }

    /**
     * Keeps the recycler view and an inflater for its context
     *
     * @param recyclerView the recylcer view to which this adapter has been bound.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // we own the inflater and so keep a reference
        this.recyclerView = recyclerView;
        // Clicks are ignored while recyclerView is null, so this must run before any item is
        // clicked. The inflater comes from the RecyclerView's context.
        this.inflater = LayoutInflater.from(recyclerView.getContext());
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Clears the references to the {@link android.support.v7.widget.RecyclerView} and the inflater.
     * Invoked by {@link RecyclerView} when it is detached.
     *
     * @param recyclerView the recycler view that is about to be detached
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detaching, clicks are ignored, and inflateViewHolder must not run until the
        // adapter is attached again.
        this.recyclerView = null;

        // clear off the inflater
        this.inflater = null;
    }

    /**
     * The possible values for defining how the items display their checked state during User
     * interactions.
     *
     * @see #setSelectionMode(SelectionMode)
     */
    public enum SelectionMode {
        /**
         * The default mode. The items do not exhibit any state change
         **/
        NONE,

        /**
         * In this mode, only one item can be checked at a time
         */
        SINGLE,

        /**
         * In this mode, multiple items can be checked at a time
         */
        MULTIPLE
    }

    /**
     * Callback interface to listen for item long clicks in the {@link RecyclerView}
     */
    interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int position, long id);
    }

    /**
     * Callback interface to listen for item clicks in the {@link RecyclerView}
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, long id);
    }

    /**
     * An interceptor that may veto the selection of an item while in selection mode.
     */
    public interface SelectionInterceptor {
        boolean onInterceptSelection(View view, int position, long id);
    }

}
