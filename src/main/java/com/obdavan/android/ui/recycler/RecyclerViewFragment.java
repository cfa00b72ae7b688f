/*
 * Hosts a RecyclerView together with optional progress, content and info containers, and switches
 * between them as the adapter arrives and as its item count changes. An adapter set before the
 * view exists is only stored, then wired up in onViewCreated. setAdapter links the adapter back to
 * the fragment, hands it the click and long-click listeners, and registers an observer that
 * recomputes the empty state. Long clicks can start a support action mode whose menu comes from
 * getActionModeMenu; menu actions work on the adapter's selected ids, and ending the mode clears
 * the selection. enableActionMode must run before any adapter is set.
 */
package com.obdavan.android.ui.recycler;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdavan.android.AppResources.Id;
import com.obdavan.android.AppResources.Layout;
import com.obdavan.android.AppResources.Strings;
import com.obdavan.android.ThemedApplication;
import com.obdavan.android.ui.dialog.ToolbarFragment;
import com.obdavan.android.util.LayoutUtils;
import com.obdavan.android.util.ViewUtils;

/**
 * A fragment which shows a {@link RecyclerView} and implements the same behaviour
 * for empty view as {@link android.app.ListFragment} does.
 * The id of the RecyclerView must be {@code recyler_view}, unless the layout is the RecyclerView itself.
 */
@SuppressWarnings("unused")
public abstract class RecyclerViewFragment<ADAPTER extends SelectableAdapter> extends ToolbarFragment implements ActionMode.Callback {
    private final Handler handler = new Handler();
    /**
     * Posted in onViewCreated and removed in onDestroyView, so a pending run is dropped before
     * recyclerView is cleared.
     */
    private final Runnable focusRunnable = new Runnable() {
        public void run() {
            recyclerView.focusableViewAvailable(recyclerView);
        }
    };
    /**
     * Recomputes the empty state on the callbacks that can change the item count: a full change,
     * an insert or a removal.
     */
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };
    private RecyclerView recyclerView;
    private ADAPTER adapter;
    /**
     * True while the content container, not the progress container, is meant to show;
     * onViewCreated starts it as true.
     */
    private boolean contentShown;
    private View contentContainer;
    private View progressContainer;
    private View infoContainer;
    private TextView emptyView;
    /**
     * Kept across view recreation and reapplied in onViewCreated; once set, the default empty
     * message is no longer loaded.
     */
    private CharSequence emptyMessage;
    private CharSequence progressMessage;
    private ActionMode actionMode;
    /**
     * Menu chosen by the current long click; reset to -1 when the mode is ended through
     * finishActionMode.
     */
    private int menuRes;
    private boolean actionModeEnabled;
    /**
     * Created by enableActionMode; while it is null, the adapter gets no long-click listener and
     * the fragment does not switch the adapter into selection layouts.
     */
    private SelectableAdapter.ItemLongClickListener longClickCallback;
    private SelectableAdapter.ItemClickListener itemClick = new SelectableAdapter.ItemClickListener() {
        @Override
        public void onClick(View view, int position, long id) {
            onItemClick(recyclerView, view, position, id);
        }
    };
    private Button retryButton;
    /**
     * Read only in onCreateView, so it must be set before the view is created, and it takes effect
     * only when the root view is a FrameLayout.
     */
    public boolean applyFrameInsets = false;

    private void setContentShown(boolean shown, boolean animate) {
        // Returns early when nothing changes or when there is no view yet, so an early call leaves
        // contentShown untouched.
        if (contentShown == shown) return;
        if (getView() == null) return;
        contentShown = shown;
        crossfade(progressContainer, contentContainer, shown, animate);
    }

    private void updateEmptyState() {
        if (infoContainer == null) return;
        // The info container shows when no adapter is attached or it has no items, for example
        // after setAdapter(null) or with an empty list.
        RecyclerView.Adapter shownAdapter = recyclerView == null ? null : recyclerView.getAdapter();
        boolean showInfo = shownAdapter == null || shownAdapter.getItemCount() == 0;
        if (showInfo) {
            int emptyMessageRes = getEmptyMessageRes();
            // The default message is loaded only while no message is set; a resource id of 0 or
            // less turns it off.
            if (emptyMessageRes > 0 && emptyMessage == null) {
                setEmptyTextRes(emptyMessageRes);
            }
        }
        ViewUtils.setVisibility(infoContainer, showInfo ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(recyclerView, showInfo ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout may be the RecyclerView itself; otherwise it must contain one with id
        // recyler_view, or creation fails.
        View rootView = inflater.inflate(getLayoutRes(), container, false);
        if (rootView instanceof RecyclerView) {
            recyclerView = (RecyclerView) rootView;
        } else {
            recyclerView = rootView.findViewById(Id.recyler_view);
            if (recyclerView == null) {
                throw new IllegalStateException("Can't find recycler view with id 'recycler_view'.");
            }
        }
        // Fixed size tells the RecyclerView that adapter changes don't alter its own size, so it
        // can skip a full re-layout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipToPadding(false);
        RecyclerView.LayoutManager layoutManager = createLayoutManager(getContext());
        // A null manager from createLayoutManager leaves the view's layout manager unchanged.
        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        // A custom layout may leave out any of these views, which are then null.
        emptyView = rootView.findViewById(android.R.id.empty);
        retryButton = rootView.findViewById(Id.recycler_button);
        progressContainer = rootView.findViewById(Id.progress_container);
        contentContainer = rootView.findViewById(Id.recycler_container);
        infoContainer = rootView.findViewById(Id.info_container);
        if (retryButton != null) {
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button's tag is passed as the retry code, so it must be an Integer or
                    // null; any other type fails the cast.
                    onRetry((Integer)(retryButton.getTag()));
                }
            });
        }
        if (applyFrameInsets && (rootView instanceof FrameLayout)) {
            LayoutUtils.applyHeaderShadow(getContext(), (FrameLayout)rootView);
        }
        return rootView;
    }

    /**
     * Returning a menu resource above 0 lets a long click on that row start the action mode; the
     * default -1 never does.
     */
    public int getActionModeMenu(int position, long rowId) {
        return -1;
    }

    protected ActionMode startActionMode(ActionMode.Callback callback) {
        return ((AppCompatActivity) getActivity()).startSupportActionMode(callback);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates the menu chosen in onItemLongClick, which sets menuRes before it starts the
        // mode.
        mode.getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    protected boolean onSelectionAction(int actionId, long[] ids) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Acts only when at least one id is selected, and closes the mode only when
        // onSelectionAction reports the action as handled.
        if (adapter != null) {
            long ids[] = adapter.getSelectedItemIds();
            if (ids != null && ids.length > 0) {
                if (onSelectionAction(item.getItemId(), ids)) {
                    finishActionMode();
                    return true;
                }
            }
        }
        return false;

    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs whenever the mode ends, whether through finishActionMode or dismissed by the user,
        // so the adapter leaves selection mode in both cases.
        actionMode = null;
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    protected void finishActionMode() {
        if (isActionModeActive()) {
            actionMode.finish();
            actionMode = null;
            menuRes = -1;
        }
    }

    public boolean isActionModeActive() {
        return (actionMode != null);
    }

    protected boolean onItemLongClick(View view, int position, long rowId) {
        // A long click starts the mode only when none is active, the position is valid, an adapter
        // exists and getActionModeMenu returns a menu; the row is selected first, with
        // multi-select taken from enableActionMode, so it is highlighted at once.
        if (!isActionModeActive() && (position >= 0) && adapter != null) {
            menuRes = getActionModeMenu(position, rowId);
            if (menuRes > 0) {
                adapter.selectItem(view, position, rowId, actionModeEnabled);
                actionMode = startActionMode(this);
                return true;
            }
        }
        return false;
    }

    public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {

    }

    @LayoutRes
    protected int getLayoutRes() {
        return Layout.fragment_recyclerview;
    }

    protected RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }

    @StringRes
    protected int getEmptyMessageRes() {
        return Strings.no_data_found;
    }

    protected void onRetry(Integer retryCode) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts as shown, so re-setting a stored adapter below does not crossfade; with no
        // adapter, the progress container appears at once without animation.
        contentShown = true;
        if (emptyMessage != null) {
            setEmptyText(emptyMessage);
        }
        if (progressMessage != null) {
            setProgressText(progressMessage);
        }
        // An adapter set before the view existed was only stored; clearing the field first makes
        // setAdapter wire it to this view as a new adapter.
        if (adapter != null) {
            ADAPTER pendingAdapter = adapter;
            adapter = null;
            setAdapter(pendingAdapter);
        } else {
            if (progressContainer != null) {
                setContentShown(false, false);
            }
        }
        handler.post(focusRunnable);
    }

    boolean hasLongClickCallback() {
        return (longClickCallback != null);
    }

    public void enableActionMode(boolean enable) {
        // Runs the first time or when the flag changes; an adapter set earlier already holds the
        // old listener and built its rows without it, hence the exception.
        if (longClickCallback == null || (actionModeEnabled != enable)) {
            if (adapter != null) {
                throw new IllegalStateException("enableActionMode only can be called before an adapter is set.");
            }
            actionModeEnabled = enable;
            longClickCallback = new SelectableAdapter.ItemLongClickListener() {
                @Override
                public boolean onLongClick(View view, int position, long id) {
                    return onItemLongClick(view, position, id);
                }
            };
        }
    }

    /**
     * Stored even without a view so that onViewCreated can apply it; setting a message also hides
     * the retry button.
     */
    public void setEmptyText(CharSequence emptyText) {
        if (emptyView != null) {
            emptyView.setText(emptyText);
        }
        emptyMessage = emptyText;
        ViewUtils.setVisibility(retryButton, View.GONE);
    }

    public void setEmptyTextRes(@StringRes int resId) {
        setEmptyText(ThemedApplication.getInstance().getText(resId));
    }

    public void setProgressText(CharSequence progressText) {
        progressMessage = progressText;
        if (progressContainer != null) {
            // When the progress container is present, it must hold a TextView with id
            // progress_text.
            TextView progressView = progressContainer.findViewById(Id.progress_text);
            progressView.setText(progressText);
        }
    }

    public void setProgressTextRes(@StringRes int resId) {
        setProgressText(ThemedApplication.getInstance().getText(resId));
    }

    public void setAdapter(ADAPTER adapter) {
        // Read before the field changes: only the first adapter set while the content is hidden
        // reveals the content.
        boolean hadAdapter = this.adapter != null;
        if (recyclerView != null) {
            // The old adapter is unhooked so it no longer calls back into this fragment or updates
            // the empty state.
            SelectableAdapter oldAdapter = (SelectableAdapter) recyclerView.getAdapter();
            if (oldAdapter != null) {
                oldAdapter.fragment = null;
                oldAdapter.itemClickListener = null;
                oldAdapter.itemLongClickListener = null;
                oldAdapter.unregisterAdapterDataObserver(dataObserver);
            }
            if (adapter != null) {
                adapter.fragment = this;
                adapter.itemClickListener = itemClick;
                adapter.itemLongClickListener = longClickCallback;
                adapter.registerAdapterDataObserver(dataObserver);
                recyclerView.setAdapter(adapter);
            } else {
                recyclerView.setAdapter(null);
            }
            if (!contentShown && !hadAdapter) {
                // Animated only when the view is attached to a window; before that, the switch
                // happens at once.
                setContentShown(true, getView() != null && (getView().getWindowToken() != null));
            }
            updateEmptyState();
        }
        // Stored even when no RecyclerView exists yet, so that onViewCreated can wire it up.
        this.adapter = adapter;
    }

    public void setContentShown(boolean shown) {
        setContentShown(shown, true);
    }

    public ADAPTER getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the adapter's single remembered selection is saved, not the action-mode selection.
        if (adapter != null) {
            adapter.saveState(outState);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view exists, so the adapter must already be set by then for the saved id
        // to be read back.
        if (adapter != null) {
            adapter.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners and the observer are unhooked but the adapter is kept, so onViewCreated can
        // attach it to the next view.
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
        contentContainer = null;
        progressContainer = null;
        super.onDestroyView();
    }
}
