/*
 * Lets the user pick an icon from one of three catalog groups and returns the chosen icon's key to
 * the calling activity. onViewCreated picks the group from the "list_id" argument, sizes each cell
 * to the screen width divided by the column count, and installs an IconSelectionAdapter.
 * createLayoutManager uses the same column count, so the cells fill each grid row. A tap puts the
 * entry's key in the "iconPath" extra, sets RESULT_OK and finishes the activity.
 */
package com.obdavan.android.password.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.adapter.IconSelectionAdapter;
import com.obdavan.android.password.database.IconCatalog;
import com.obdavan.android.password.ui.base.MasterListFragment;
import com.obdavan.android.ui.recylerview.GridDividerDecoration;
import com.obdavan.android.util.DisplayUtils;

import java.util.Arrays;

public class IconPickerFragment extends MasterListFragment<IconSelectionAdapter> {


    /**
     * The column count depends on device class and orientation: a tablet gets 8 columns in
     * landscape and 5 in portrait, and a phone gets 5 in landscape and 3 in portrait.
     */
    private int getColumnCount() {
        boolean isTablet = DisplayUtils.isTablet();
        boolean isLandscape = DisplayUtils.isLandscape();

        int columnCnt ;
        if (isTablet) {
            columnCnt = isLandscape ? 8 : 5;
        } else {
            columnCnt = isLandscape ? 5 : 3;
        }

        return columnCnt;
    }


    @Override
    public void onItemClick(RecyclerView l, View v, int position, long id) {

        IconCatalog.IconEntry iconEntry = (IconCatalog.IconEntry) getAdapter().getItem(position);

        // A position with no entry is ignored, and the picker stays open.
        if (iconEntry != null) {
            Activity parentActivity = getActivity();
            Intent data = new Intent();
            data.putExtra("iconPath", iconEntry.getKey());
            parentActivity.setResult(Activity.RESULT_OK, data);
            parentActivity.finish();
        }
    }


    @Override
    public void onViewCreated(View v, Bundle state) {

        super.onViewCreated(v, state);
        Context context = v.getContext();
        getRecyclerView().addItemDecoration(new GridDividerDecoration(context));

        // The adapter is only built when none exists yet.
        if (getAdapter() == null) {
            int columnCnt = getColumnCount();
            int screenWidth = DisplayUtils.getScreenSize().x;
            // Integer division drops any remainder. For example, a screen 1080 px wide with 3
            // columns gives cells 360 px wide.
            int width = (screenWidth / columnCnt);


            // A missing argument gives -1, and any id of 0 or below leaves the grid without an
            // adapter.
            int listId = getIntArg(state, "list_id", -1);
            if (listId > 0) {
                IconSelectionAdapter adapter = null;

                if (listId == R.string.tab_social) {
                    adapter = new IconSelectionAdapter(context, Arrays.asList(IconCatalog.webIcons), width);
                } else if (listId == R.string.card) {
                    adapter = new IconSelectionAdapter(context, Arrays.asList(IconCatalog.cardIcons), width);
                } else if (listId == R.string.tab_misc) {
                    adapter = new IconSelectionAdapter(context, Arrays.asList(IconCatalog.miscIcons), width);
                }

                // An id that matches none of the three groups also leaves the grid empty.
                if (adapter != null) {
                    setDirectAdapter(adapter);
                }
            }
        }
    }


    @Override
    public RecyclerView.LayoutManager createLayoutManager(Context context) {
        return new GridLayoutManager(context, getColumnCount());
    }

}
