/*
 * Base fragment that shows a RecyclerView together with optional progress, info, empty-text and
 * action-button views, and starts a support ActionMode when an item is long-pressed. onCreateView
 * inflates the layout and finds these views. onViewCreated attaches an adapter that is already
 * set, or shows progress when there is none. applyAdapter moves the listeners and the data
 * observer from the old adapter to the new one, adding a header and footer unless the adapter is
 * direct. The observer calls updateVisibility, which swaps the info container and the list when
 * the shown adapter is empty. Selection needs setMultiSelect before the adapter is applied and a
 * subclass getActionMenuRes above zero.
 */
package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdavan.android.AppResources;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.ui.dialog.ToolbarFragment;
import com.obdavan.android.util.ViewUtils;

public abstract class RecyclerFragment<Adapter extends SelectableRecyclerAdapter> extends ToolbarFragment implements ActionMode.Callback {

    /**
     * Created when the fragment is constructed, so focusRunnable runs on the looper of the thread
     * that built the fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Posted from onViewCreated and removed in onDestroyView(), so it never runs after recyclerView has been
     * cleared there.
     */
    private final Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            recyclerView.focusableViewAvailable(recyclerView);
        }
    };
    /**
     * Null until setMultiSelect creates it; applyAdapter copies whatever value it has at that
     * moment into the adapter it attaches.
     */
    private SelectableRecyclerAdapter.OnItemLongClickListener longClickListener;
    /**
     * Kept through onDestroyView, so onViewCreated can attach the same adapter to a newly created
     * view.
     */
    Adapter adapter;

    /**
     * These three are looked up in onCreateView and may be null when the layout lacks them;
     * progressContainer and recyclerContainer are crossfaded, and infoContainer is toggled by
     * updateVisibility.
     */
    View progressContainer;
    View recyclerContainer;
    View infoContainer;

    /**
     * Created once by createHeaderFooter and set to null in onDestroyView, so each new view
     * inflates its own header and footer.
     */
    private HeaderFooterHolder headerHolder;
    private HeaderFooterHolder footerHolder;

    private TextView emptyView;
    private Button actionButton;

    /**
     * Remembered so onViewCreated can apply both texts again to a newly inflated view.
     */
    CharSequence emptyText;
    CharSequence progressText;

    /**
     * Set to true in onViewCreated before any switch, and back to false in onDestroyView.
     */
    boolean contentShown;
    /**
     * Remembers the mode of the last applyAdapter call, so onViewCreated reattaches the adapter
     * the same way.
     */
    boolean directAdapter;

    /**
     * Passed to adapter.selectItem when a long press starts a selection.
     */
    private boolean multiSelect;

    /**
     * Non-null only while an action mode started here is active; onDestroyActionMode sets it back
     * to null.
     */
    private ActionMode actionMode;
    /**
     * Menu resource that onCreateActionMode inflates; startItemSelection sets it for the pressed
     * item.
     */
    private int actionMenuRes;
    /**
     * Null before onCreateView and after onDestroyView, and every use after that checks for null.
     */
    private RecyclerView recyclerView;

    /**
     * Does nothing when the state is unchanged or getView() is null. contentShown is then left alone, so
     * a later call can still switch it.
     */
    private void setContentShownInternal(boolean shown, boolean animate) {
        if (contentShown != shown && getView() != null) {
            contentShown = shown;
            crossfade(progressContainer, recyclerContainer, shown, animate);
        }
    }

    /**
     * Returns true, consuming the long press, only when no mode is active, the position is not
     * negative, getActionMenuRes gives a value above zero and an adapter is set. With the default
     * getActionMenuRes of -1 a long press returns false and starts nothing.
     */
    private boolean startItemSelection(View view, int position, long rowId) {
        if (!isActionModeActive() && position >= 0) {
            // Stored before the mode starts because onCreateActionMode inflates this field.
            actionMenuRes = getActionMenuRes(position, rowId);
            if (actionMenuRes > 0 && adapter != null) {
                adapter.selectItem(view, position, rowId, multiSelect);
                actionMode = startActionMode(this);
                return true;
            }
        }
        return false;
    }

    /**
     * Runs at most once per view. Both views are inflated from the same layout with recyclerView
     * as the parent and attachToRoot false, so they get fitting layout params without being added
     * to it. Only the header gets top padding.
     */
    private void createHeaderFooter() {
        if (headerHolder == null) {
            LayoutInflater headerFooterInflater = getLayoutInflater(null);

            View header = headerFooterInflater.inflate(AppResources.Layout.recycler_header_footer, recyclerView, false);
            headerHolder = new HeaderFooterHolder(header);
            headerHolder.view.setPadding(0, getContext().getResources().getDimensionPixelSize(AppResources.Dimen.design_list_top_bottom_padding), 0, 0); // apply padding above the header

            View footer = headerFooterInflater.inflate(AppResources.Layout.recycler_header_footer, recyclerView, false);
            footerHolder = new HeaderFooterHolder(footer);
        }
    }

    /**
     * Subclass hook that picks the action menu for a long-pressed item. The default of -1 turns
     * off selection; return a menu resource id above zero to allow it.
     */
    public int getActionMenuRes(int position, long rowId) {
        return -1;
    }

    /**
     * Casts the host activity, so a host that is not an AppCompatActivity throws
     * ClassCastException here; subclasses may override this to start the mode some other way.
     */
    protected ActionMode startActionMode(ActionMode.Callback callback) {
        return ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
    }

    /**
     * The layout root may itself be the RecyclerView; otherwise it must contain one with id
     * recyler_view, or an IllegalStateException is thrown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayoutResId(), container, false);

        if (rootView instanceof RecyclerView) {
            recyclerView = (RecyclerView) rootView;
        }
        else {
            recyclerView = rootView.findViewById(AppResources.Id.recyler_view);
            if (recyclerView == null) {
                throw new IllegalStateException("Can't find recycler view with id 'recycler_view'.");
            }
        }
        recyclerView.setHasFixedSize(true);

        // If createLayoutManager returns null, the layout manager is left as it is.
        RecyclerView.LayoutManager layoutManager = createLayoutManager(getContext());
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }

        // These lookups may return null, as when the root is the RecyclerView itself, and most
        // uses check for that.
        emptyView = rootView.findViewById(android.R.id.empty);
        actionButton = rootView.findViewById(AppResources.Id.recycler_button);
        progressContainer = rootView.findViewById(AppResources.Id.progress_container);
        recyclerContainer = rootView.findViewById(AppResources.Id.recycler_container);
        infoContainer = rootView.findViewById(AppResources.Id.info_container);

        if (actionButton != null) {
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's tag must be an Integer or null, since any other type throws
                    // ClassCastException in this cast.
                    onButtonClick((Integer) actionButton.getTag());
                }
            });
        }

        return rootView;
    }

    /**
     * Clearing actionMode lets a later long press start a new mode, and clearing the selection
     * unmarks the items.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    /**
     * Subclass hook that receives taps forwarded by itemClickListener; the default does nothing.
     */
    public void onItemClick(RecyclerView recyclerView, View itemView, int position, long rowId) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting this to true first lets the setContentShownInternal(false, false) call below
        // switch to the progress view. When the adapter arrives later, applyAdapter sees
        // !contentShown and !hadAdapter and shows the list again.
        contentShown = true;
        if (emptyText != null)
            setEmptyText(emptyText);
        if (progressText != null)
            setProgressText(progressText);
        if (adapter != null) {
            // only re-assign to make sure the header and footer is inserted
            Adapter oldAdapter = adapter;
            adapter = null;
            // recyclerView was just created, so applyAdapter finds no old adapter on it to detach.
            applyAdapter(oldAdapter, directAdapter);
        }
        else if (progressContainer != null)
            setContentShownInternal(false, false);
        // Queued rather than run now; onDestroyView removes it if it is still pending.
        handler.post(focusRunnable);
    }

    /**
     * If recyclerView is null (before onCreateView or after onDestroyView), only the adapter and
     * mode fields are stored, and onViewCreated attaches them later. hadAdapter is read before
     * this.adapter is replaced at the end.
     */
    public void applyAdapter(Adapter adapter, boolean direct) {
        boolean hadAdapter = this.adapter != null;
        if (recyclerView != null) {
            // Listeners and the observer are detached from the adapter that unwrap returns,
            // because they were attached to that adapter and not to the wrapper.
            SelectableRecyclerAdapter oldAdapter = HeaderFooterAdapter.unwrap(recyclerView.getAdapter());
            if (oldAdapter != null) {
                oldAdapter.itemClickListener = null;
                oldAdapter.itemLongClickListener = null;
                oldAdapter.unregisterAdapterDataObserver(dataObserver);

                // Removes the header and footer views from the list and from its layout manager
                // before the wrapper built below takes the same holders.
                if (headerHolder != null) {

                    recyclerView.removeView(headerHolder.view);
                    recyclerView.removeView(footerHolder.view);

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    layoutManager.removeView(headerHolder.view);
                    layoutManager.removeView(footerHolder.view);
                }
            }
            if (adapter != null) {
                adapter.itemClickListener = itemClickListener;
                adapter.itemLongClickListener = longClickListener;
                adapter.registerAdapterDataObserver(dataObserver);
                if (direct) {
                    recyclerView.setAdapter(adapter);
                }
                else {
                    createHeaderFooter();

                    // Reuses the holders made by createHeaderFooter, so the header and footer are
                    // inflated only once per view.
                    HeaderFooterAdapter wrapperAdapter = HeaderFooterAdapter.wrap(adapter, headerHolder, footerHolder);
                    recyclerView.setAdapter(wrapperAdapter);


                }
            }
            else {
                recyclerView.setAdapter(null);
            }

            if (!contentShown && !hadAdapter)
                // The list was hidden, and previously didn't have an
                // adapter.  It is now time to show it.
                setContentShownInternal(true, getView() != null && getView().getWindowToken() != null);

            updateVisibility();
        }
        this.adapter = adapter;
        directAdapter = direct;
    }

    /**
     * Stored even when there is no view. The progress container is expected to contain a TextView
     * with id progress_text.
     */
    public void setProgressText(CharSequence text) {
        progressText = text;
        if (progressContainer != null)
            ((TextView) progressContainer.findViewById(AppResources.Id.progress_text)).setText(text);
    }

    /**
     * Only onChanged and callbacks that change the item count are handled; moves and item-range
     * changes leave visibility as it is.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateVisibility();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateVisibility();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateVisibility();
        }
    };
    protected void onButtonClick(Integer tag) {
    }

    /**
     * Public form of the switch, which always animates.
     */
    public void setContentShown(boolean shown) {
        setContentShownInternal(shown, true);
    }

    /**
     * Forwards each tap to onItemClick, adding whatever recyclerView the fragment holds at that
     * moment.
     */
    private SelectableRecyclerAdapter.OnItemClickListener itemClickListener = new SelectableRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position, long rowId) {
            RecyclerFragment.this.onItemClick(recyclerView, itemView, position, rowId);
        }
    };

    /**
     * Subclass hook for an action-mode item, given the selected row ids; returning true finishes
     * the mode.
     */
    protected boolean onBulkAction(int actionId, long[] ids) {
        return false;
    }

    /**
     * Inflates the menu that startItemSelection chose just before it started the mode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(actionMenuRes, menu);
        return true;
    }

    /**
     * Final, so every action goes through onBulkAction. It returns false, leaving the mode open,
     * when there is no adapter, no selected id, or onBulkAction declines.
     */
    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (adapter != null) {
            long[] ids = adapter.getSelectedIds();
            if (ids != null && ids.length > 0) {
                if (onBulkAction(item.getItemId(), ids)) {
                    actionMode.finish();
                    return true;
                }
            }
        }
        return false;
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Works only when the layout has an info container. The list counts as empty when recyclerView
     * or its adapter is null or the count is 0; for example, a count of 0 shows infoContainer and
     * sets recyclerView to GONE.
     */
    void updateVisibility() {
        if (infoContainer != null) {
            RecyclerView.Adapter shownAdapter = recyclerView == null ? null : recyclerView.getAdapter();
            boolean adapterEmpty = shownAdapter == null || shownAdapter.getItemCount() == 0;
            ViewUtils.setVisibility(infoContainer, adapterEmpty ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(recyclerView, adapterEmpty ? View.GONE : View.VISIBLE);
        }
    }

    public boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * Default vertical linear list; subclasses may override, and returning null skips setting a
     * layout manager in onCreateView.
     */
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    /**
     * Stored even without a view so onViewCreated can apply it again, and each call also hides the
     * action button.
     */
    public void setEmptyText(CharSequence text) {
        if (emptyView != null)
            emptyView.setText(text);
        emptyText = text;
        ViewUtils.setVisibility(actionButton, View.GONE);
    }

    /**
     * The listener is created once. It reaches an adapter only through the next applyAdapter,
     * which onViewCreated also runs, so call this before setting the adapter.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (longClickListener == null) {
            longClickListener = new SelectableRecyclerAdapter.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(View itemView, int position, long rowId) {
                    return startItemSelection(itemView, position, rowId);
                }
            };
        }
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    /**
     * Sets the adapter wrapped so that it gets a header and a footer.
     *
     * @param adapter the wrapped {@link SelectableRecyclerAdapter} to set
     */
    public void setWrappedAdapter(Adapter adapter) {
        applyAdapter(adapter, false);
    }

    /**
     * Default layout. A replacement must be a RecyclerView or contain one with id recyler_view.
     */
    public int getLayoutResId() {
        return AppResources.Layout.fragment_recyclerview;
    }

    /**
     * If the adapter is used directly as a parameter for recylerView.setAdapter(), it can't have headers.
     *
     * @param adapter the direct {@link RecyclerView.Adapter} to set
     */
    public void setDirectAdapter(Adapter adapter) {
        applyAdapter(adapter, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter saves its own selection state. onViewStateRestored() restores it only if an adapter is set by
        // then.
        super.onSaveInstanceState(outState);
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    /**
     * Detaches the listeners and the observer but keeps the adapter field, so onViewCreated can
     * attach the adapter again. The pending focus runnable is removed before recyclerView is set
     * to null.
     */
    @Override
    public void onDestroyView() {
        if (adapter != null) {
            adapter.itemClickListener = null;
            adapter.itemLongClickListener = null;
            adapter.unregisterAdapterDataObserver(dataObserver);
        }

        handler.removeCallbacks(focusRunnable);
        recyclerView = null;
        contentShown = false;
        emptyView = null;
        infoContainer = null;
        recyclerContainer = null;
        progressContainer = null;
        footerHolder = null;
        headerHolder = null;
        super.onDestroyView();
    }

    /**
     * Scrolls only for an in-range position under a LinearLayoutManager, and only when the target
     * lies outside the visible range. The position is offset by the adapter's headerCount; for
     * example, 10 with visible items 3 to 8 scrolls to 10 + headerCount.
     */
    protected void scrollToPositionSmooth(int position) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            RecyclerView.LayoutManager layoutManager = getRecyclerView().getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int firstVisiblePosition = adapter.getFirstVisiblePosition(linearLayoutManager);
                int lastVisiblePosition = adapter.getLastVisiblePosition(linearLayoutManager);
                if (firstVisiblePosition >= 0 && lastVisiblePosition > 0 && (position < firstVisiblePosition || position > lastVisiblePosition))
                    getRecyclerView().smoothScrollToPosition(position + adapter.headerCount);
            }
        }
    }

    /**
     * Resolves the string through the application instance, not the fragment's context.
     */
    public void setEmptyTextRes(int stringRes) {
        setEmptyText(ThemedApplication.getInstance().getText(stringRes));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (adapter != null) {
            adapter.restoreState(savedInstanceState);
        }
    }

    /**
     * Holds one inflated header or footer view, so applyAdapter can remove it and hand it to the
     * wrapper.
     */
    static class HeaderFooterHolder {
        View view;

        public HeaderFooterHolder(View view) {
            this.view = view;
        }
    }
}
