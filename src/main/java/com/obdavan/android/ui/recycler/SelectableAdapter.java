/*
 * Adds click dispatch and two kinds of selection to a RecyclerView adapter whose view types are
 * layout resource ids. Rows are inflated when created, and may be wrapped in a container layout
 * whose stub receives the real layout. They get click and long-click listeners when the fragment
 * has supplied them. A click either toggles the row's id in the action-mode selection or is
 * forwarded to the item click listener; a long click is forwarded so the fragment can start the
 * mode. On bind, the row background reflects, in order, the action-mode selection, the single
 * remembered selection, or getBackgroundColor.
 */
package com.obdavan.android.ui.recycler;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.obdavan.android.AppResources.Attr;
import com.obdavan.android.AppResources.Id;
import com.obdavan.android.AppResources.Layout;
import com.obdavan.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class SelectableAdapter extends RecyclerView.Adapter {
    /**
     * Both listeners are set and cleared by RecyclerViewFragment and must be in place before rows
     * are created, since they are attached only then.
     */
    ItemLongClickListener itemLongClickListener;
    ItemClickListener itemClickListener;
    private boolean selectable = false;
    private LayoutInflater inflater;
    /**
     * Single remembered selection used when the adapter is selectable; it is saved and restored,
     * and -1 means none.
     */
    private long selectedItemId = -1;
    /**
     * True from selectItem until clearSelection; while set, clicks toggle selection and long
     * clicks are ignored.
     */
    private boolean selectionMode = false;
    /**
     * These three resource ids are read from the context's theme once, in the constructor.
     */
    @ColorRes private int selectableBackground;
    @ColorRes private int windowBackground;
    @ColorRes private int highlightColor;
    /**
     * Copied from the fragment's flag on each selectItem; decides whether clicks replace or toggle
     * the selection.
     */
    private boolean multiSelect;
    /**
     * Set while attached; clicks need it to find their holder and do nothing without it.
     */
    private RecyclerView recyclerView;
    RecyclerViewFragment fragment;
    /**
     * Ids picked in action mode, stored as Longs, so contains and remove compare by value.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();
    /**
     * When set, a single-select click replaces the selection only with ids it accepts; a rejected
     * id leaves the selection empty.
     */
    private SelectionFilter selectionFilter;

    /**
     * Listener for clicks on the items of the adapter.
     */
    public interface ItemClickListener {
        /**
         * Called when the item was clicked.
         *
         * @param view     The view of an item.
         * @param position The position of the item in the adapter.
         * @param id       The id of the item in the adapter.
         */
        void onClick(View view, int position, long id);
    }

    /**
     * The return value tells the view whether the long click was consumed.
     */
    interface ItemLongClickListener {
        boolean onLongClick(View view, int position, long id);
    }

    public interface SelectionFilter {
        boolean accept(View view, int position, long id);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (recyclerView != null) {
                // The listener sits on the content view, which may be nested inside the wrapper
                // layout, so the row is found by walking up to the RecyclerView's direct child.
                View itemView = findItemView(view);
                final BaseViewHolder holder = (BaseViewHolder) recyclerView.getChildViewHolder(itemView);
                if (holder != null) {
                    // Selection is keyed by the holder's stable id, not its position.
                    long id = holder.getItemId();
                    if (selectionMode) {
                        toggleSelection(itemView, id);
                    } else if (itemClickListener != null) {
                        itemClickListener.onClick(view, holder.getAdapterPosition(), id);
                    }
                }
            }
        }
    };

    private View findItemView(View view) {
        View parent = view;
        // Stops at the direct child of recyclerView, or ends with null if the view is not inside
        // it.
        while (parent != null && parent.getParent() != recyclerView) {
            parent = (View)parent.getParent();
        }
        return parent;
    }

    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (!selectionMode && itemLongClickListener != null && recyclerView!= null) {
                View itemView = findItemView(view);
                final BaseViewHolder holder = (BaseViewHolder) recyclerView.getChildViewHolder(itemView);
                if (holder != null) {
                    return itemLongClickListener.onLongClick(view, holder.getAdapterPosition(), holder.getItemId());
                }
            }
            return false;
        }
    };

    public SelectableAdapter(Context context, boolean selectable) {
        this.selectable = selectable;
        selectableBackground = DisplayUtils.getThemeAttributeResourceId(context, Attr.selectableItemBackground);
        windowBackground = DisplayUtils.getThemeAttributeResourceId(context, android.R.attr.windowBackground);
        highlightColor = DisplayUtils.getThemeAttributeResourceId(context, Attr.colorControlHighlight);
        // Stable ids are needed because clicks and selection look rows up through getItemId.
        setHasStableIds(true);
    }

    /**
     * Returns whether the item represented by the position is clickable or not.
     * You might have items which you don't want to be clickable, e.g. because of an invalid item.
     *
     * @param view     The view at the given position.
     * @param viewType The view type of the item to check.
     * @return <code>true</code> if the item at the specified position is clickable,
     * <code>false</code> if not.
     */
    @SuppressWarnings({"unused", "SameReturnValue"})
    protected boolean isClickable(View view, int viewType) {
        // -1 is the section view type, so section rows are never clickable by default.
        return viewType != -1;
    }

    /**
     * Returns the index of the item identified by the specified id.
     *
     * @param id The id of the item.
     * @return The index of the item with the specified id or <code>-1</code> if the item was not found.
     */
    public abstract int indexOfId(long id);

    /**
     * Resolves the children view type of the item at given position.
     *
     * @param viewType Typically the view type which is declared by {@link Adapter#getItemViewType(int)}
     * @return The resolved view type, a layout resource res which is passed to the layout inflater.
     */
    @LayoutRes
    public int resolveViewType(int viewType) {
        return viewType;
    }

    /**
     * Returns the background color which should be applied to the item.
     *
     * @param holder   The view holder created by the adapter.
     * @param position The position of the view to check.
     * @return The color resource res or {@code android.R.color.transparent} if you want the item to be transparent.
     */
    @ColorRes
    protected int getBackgroundColor(BaseViewHolder holder, int position) {
        return android.R.color.transparent;
    }

    /**
     * Creates and returns the view holder which is assigned to the particular item.
     *
     * @param viewType    The return value of {@link Adapter#getItemViewType(int)}.
     * @param view        The inflated view for the item
     * @param parent      The parent view group
     * @param contentView The inflated content view of the item
     * @return A new instance of {@link BaseViewHolder} or a subclass.
     */
    @SuppressWarnings("UnusedParameters")
    public BaseViewHolder newViewHolder(ViewGroup parent, View view, View contentView, int viewType) {
        // Each view type is a layout id matched to its holder class; a subclass with other layouts
        // must override this, or creation throws.
        if (viewType == IconViewHolder.iconLayout) return new IconViewHolder(view, contentView);
        else if (viewType == IconSubtitleViewHolder.subtitleLayout) return new IconSubtitleViewHolder(view, contentView);
        else if (viewType == MessageViewHolder.messageLayout) return new MessageViewHolder(view, contentView);
        else throw new IllegalArgumentException("Unknown view type:" + viewType);
    }

    protected BaseViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {
        // Section rows get a plain message holder with no wrapper, listeners or selectable
        // background.
        View view = inflater.inflate(Layout.recycler_section_view_new, parent, false);
        return new MessageViewHolder(view, view);
    }

    protected boolean isSectionViewType(int viewType) {
        return viewType == -1;
    }

    public final BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (isSectionViewType(viewType)) {
            holder = createSectionViewHolder(parent, viewType);
        } else {
            @LayoutRes int resolvedViewType = resolveViewType(viewType);
            View view;
            View contentView;
            // With selection on, itemView is the wrapper that carries the highlight colour and
            // contentView is the inflated stub that carries the ripple; otherwise both are one
            // view.
            if (isSelectionEnabled()) {
                view = inflater.inflate(Layout.recycler_view_item, parent, false);
                ViewStub stub = view.findViewById(Id.view_stub);
                stub.setLayoutResource(resolvedViewType);
                contentView = stub.inflate();
            } else {
                view = inflater.inflate(resolvedViewType, parent, false);
                contentView = view;
            }
            holder = newViewHolder(parent, view, contentView, viewType);
            // Listeners are attached only here, so holders created before a listener was set stay
            // without it until they are recreated.
            boolean clickable = isClickable(contentView, viewType);
            if (itemClickListener != null && clickable) {
                contentView.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null && isLongClickable(contentView, viewType)) {
                contentView.setOnLongClickListener(longClickListener);
            }
            applyBackground(holder, viewType);
        }
        return holder;
    }

    protected boolean isLongClickable(View contentView, int viewType) {
        return isClickable(contentView, viewType);
    }

    void saveState(Bundle state) {
        // An id of 0 or below is not saved, so an item with id 0 loses its remembered selection
        // across a restore.
        if (selectedItemId > 0) {
            state.putLong("MRA_selectedItemId", selectedItemId);
        }
    }

    void restoreState(Bundle state) {
        // A selection already present is not overwritten by the saved one.
        if (state != null && selectedItemId < 0) {
            selectedItemId = state.getLong("MRA_selectedItemId", selectedItemId);
        }
    }

    public void selectItem(View view, int position, long id, boolean multiSelect) {
        // Enters selection mode and records the id without checking for duplicates, then refreshes
        // the row so its highlight appears.
        selectionMode = true;
        this.multiSelect = multiSelect;
        selectedIds.add(id);
        notifyIdChanged(id);
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // BaseViewHolder skips repeated identical colours, so rebinding an unchanged row does not
        // reset its background.
        if (selectionMode && selectedIds.contains(holder.getItemId())) {
            holder.setItemBackground(highlightColor);
        } else if (selectable && selectedItemId == holder.getItemId()) {
            holder.setItemBackground(windowBackground);
        } else {
            @ColorRes int backgroundColor = getBackgroundColor(holder, position);
            holder.setItemBackground(backgroundColor);
        }
    }

    protected void applyBackground(BaseViewHolder holder, int viewType) {
        // Only clickable rows get the selectable ripple on the content view.
        if (isClickable(holder.contentView, viewType)) {
            holder.contentView.setBackgroundResource(selectableBackground);
        }
    }

    protected boolean isSelectionEnabled() {
        // Wrapped layouts are also used once the fragment has enabled action mode, but only for
        // rows created after that.
        return selectable || ((fragment != null) && fragment.hasLongClickCallback());
    }

    public long[] getSelectedItemIds() {
        // Gives null, not an empty array, when nothing is selected.
        return toLongArray(selectedIds);
    }

    public void clearSelection() {
        selectionMode = false;
        // Rows are notified before the list is cleared; they rebind later, after the ids are gone,
        // and so lose their highlight.
        if (selectedIds.size() > 0) {
            notifyIdsChanged(selectedIds);
            selectedIds.clear();
        }
    }

    private void toggleSelection(View view, long id) {
        // In single-select mode a click on the id already selected does nothing, so clicking never
        // empties the selection.
        if (!multiSelect) {
            // replaces the current selection with the clicked item
            if (!selectedIds.contains(id)) {
                notifyIdsChanged(selectedIds);
                selectedIds.clear();
                if (selectionFilter == null || selectionFilter.accept(view, indexOfId(id), id)) {
                    selectedIds.add(id);
                }
                notifyIdChanged(id);
            }
        } else {
            if (!selectedIds.contains(id)) {
                selectedIds.add(id);
            } else {
                // The long is boxed, so the id is removed by value rather than by index.
                selectedIds.remove(id);
                // Removing the last id ends the action mode, and the mode's teardown then calls
                // clearSelection.
                if ((selectedIds.size() == 0) && (fragment != null)) {
                    fragment.finishActionMode();
                }
            }
            notifyIdChanged(id);
        }
    }

    private void notifyIdsChanged(List<Long> ids) {
        // Skipped while detached, when there is no view to refresh.
        if (ids != null && ids.size() > 0 && recyclerView != null) {
            for (long id : ids) {
                notifyIdChanged(id);
            }
        }
    }

    /**
     * Calls {@link #notifyItemChanged(int)} with the position
     * of the item identified by the specified id.
     *
     * @param id The id of the item which data was changed.
     */
    public void notifyIdChanged(long id) {
        // Linear lookup through indexOfId; an unknown id is ignored.
        int index = indexOfId(id);
        if (index >= 0) notifyItemChanged(index);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The inflater comes from the RecyclerView's context, so holders can be created only while
        // attached.
        inflater = LayoutInflater.from(recyclerView.getContext());
        super.onAttachedToRecyclerView(recyclerView);
    }

    @CallSuper
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindViewHolder((BaseViewHolder) viewHolder, position);
    }

    @CallSuper
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        inflater = null;
    }

    private long[] toLongArray(Collection<Long> list) {
        long[] ret = null;
        // Null or empty input gives null; each Long is unboxed into the array.
        if (list != null && list.size() != 0) {
            ret = new long[list.size()];
            int i = 0;
            for (Long e : list) {
                ret[i++] = e;
            }
        }
        return ret;
    }

}
