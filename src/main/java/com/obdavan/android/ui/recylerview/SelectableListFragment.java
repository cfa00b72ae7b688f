package com.obdavan.android.ui.recylerview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdavan.android.AppResources;
import com.obdavan.android.ui.MasterDetailActivity;
import com.obdavan.android.util.DisplayUtils;

/**
 * A base fragment to display items in a list and enforce single selection. The fragment supports
 * a two pane layout.
 *
 * @param <Adapter> Extension of {@link SelectableRecyclerAdapter} to provide the dataset for the view
 */

public abstract class SelectableListFragment<Adapter extends SelectableRecyclerAdapter>
        extends RecyclerFragment<Adapter> {

    /**
     * Attempts to find the current selected view
     *
     * @param adapter the adapter to use
     * @return the position of selected view if found. -1 otherwise
     */
    protected int findSelectedPosition(SelectableRecyclerAdapter adapter) {

        int position = -1;
        long selectedId = adapter.getSelectedItemId();

        // if an id is selected and if we have it in our adapter
        if (selectedId >= 0) {
            // Ids of 0 and above are looked up. -1 means nothing is selected.
            position = adapter.getPositionForId(selectedId);
        }

        // if nothing is selected and items exist in adapter then select the first item
        if (position < 0 && adapter.getItemCount() > 0) {
            // Fallback when the selected id is unset or no longer present: the first row becomes
            // the selection. E.g. id 42 missing from a 3-row adapter gives position 0, and row 0's
            // id is stored as selected. -1 is returned only for an empty adapter.
            position = 0;
            adapter.setSelectedItemId(adapter.getItemId(0));
        }
        return position;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Two-pane layout only. super may return null, so the view is checked first.
        if (view != null && isTwoPane()) {
            Context context = view.getContext();
            int resId = DisplayUtils.getThemeAttributeResourceId(context, AppResources.Attr.paneSplitter);

            // use the pane splitter as background for all subviews
            infoContainer.setBackgroundResource(resId);
            progressContainer.setBackgroundResource(resId);
            getRecyclerView().setBackgroundResource(resId);
        }
        return view;
    }

    /**
     * Sub-classes must implement to do something when an item is selected
     */
    protected abstract void onItemSelected(RecyclerView recyclerView, int position, long id);

    @Override
    public void onItemClick(RecyclerView recyclerView, View itemView, int position, long id) {

        // check if sub-class has forbidden selection on this item
        if (adapter != null && canSelectItem(position, id)) {
            adapter.setSelectedItemId(id);
        }

        // notify sub-classes
        onItemSelected(getRecyclerView(), position, id);
    }

    /**
     * Syncs the current selection with the provided adapter when two panes are shown
     *
     * @param adapter the recycler adapter to be used
     */
    public void syncSelection(SelectableRecyclerAdapter adapter) {
        // Does nothing in single-pane layout or with a null adapter.
        if (adapter != null && isTwoPane()) {
            // attempt to find the selected position
            int position = findSelectedPosition(adapter);
            if (position >= 0) {
                scrollToPositionSmooth(position);
                onItemSelected(getRecyclerView(), position, adapter.getItemId(position));
            } else {
                // set selection to -1
                adapter.setSelectedItemId(-1);
                // -1 for both position and id tells the subclass that no item is selected.
                onItemSelected(getRecyclerView(), -1, -1);
            }
        }
    }

    /**
     * Checks whether the current activity is using single pane or two pane. Returns
     * <code>true</code> if the attached activity shows two pane layout. Otherwise returns <code>false</code>
     *
     * @return whether activity is presenting two pane into or not
     */
    public boolean isTwoPane() {

        // does the attached activity show two pane view?
        FragmentActivity activity = getActivity();
        // A detached fragment has a null activity, which fails instanceof and falls back to the
        // display check.
        if (activity instanceof MasterDetailActivity) {
            return ((MasterDetailActivity) activity).isTwoPane();
        }

        // otherwise decide by the device's display
        return DisplayUtils.isTabletLandscape();
    }

    /**
     * Check if sub-class allows selection of this item
     *
     * @param position the item selected
     * @param id       the item's id
     * @return whether the item can be selected or not. Default implementation returns true.
     */
    protected boolean canSelectItem(int position, long id) {
        return true;
    }

}
