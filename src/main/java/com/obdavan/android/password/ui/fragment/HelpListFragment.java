/*
 * Shows a fixed list of four help topics and routes taps on them. onViewCreated builds the
 * SubtitleItem entries, wraps them in a HelpListAdapter and then syncs the selection once the
 * RecyclerView has picked the adapter up. A tap on the rate entry opens the app's store listing
 * directly. Any other tap goes to the superclass handler, and onItemSelected opens
 * HelpDetailActivity through the hosting MasterDetailActivity.
 */
package com.obdavan.android.password.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.adapter.HelpListAdapter;
import com.obdavan.android.password.ui.HelpDetailActivity;
import com.obdavan.android.ui.MasterDetailActivity;
import com.obdavan.android.ui.recylerview.LinearDividerDecoration;
import com.obdavan.android.ui.recylerview.SelectableListFragment;
import com.obdavan.android.ui.recylerview.SubtitleItem;

import java.util.ArrayList;
import java.util.List;

public class HelpListFragment extends SelectableListFragment<HelpListAdapter> {


	@Override
	protected void onItemSelected(RecyclerView recyclerView, final int position, long id) {

		// The host must be a MasterDetailActivity, because launchActivity is called on the cast
		// result.
		final MasterDetailActivity activity = (MasterDetailActivity) getActivity();
		Intent intent = new Intent(activity, HelpDetailActivity.class);
		// The detail screen gets the item's id and list position as extras.
		intent.putExtra("_id", id);
		intent.putExtra("_position", position);
		activity.launchActivity(intent);
	}


	@Override
	public void onItemClick(final RecyclerView parent, View view, int position, final long id) {

	    // The rate entry is recognised by its id equalling R.string.rate_the_app, the same
	    // resource its SubtitleItem is built with below.
	    if (id == R.string.rate_the_app) {
            FragmentActivity activity = getActivity();
            // With no attached activity, the tap falls through to the superclass handler.
            if (activity != null) {
                // The store URI is built from the running package name, so it points at this app's
                // own listing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                return;
            }
        } 
	    
		super.onItemClick(parent, view, position, id );
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	
		super.onViewCreated(view, savedInstanceState);
		getRecyclerView().addItemDecoration(new LinearDividerDecoration(view.getContext(), false, true, isTwoPane()));
	      
	    List<SubtitleItem> list = new ArrayList<>();
	    
    	Context context = view.getContext();
	    
        SubtitleItem item = new SubtitleItem(context, R.string.about, R.drawable.ic_help, R.string.about, R.string.help_desc_about);
        // The "file" string travels with the item.
        item.putString("file", "help");
        list.add(item);
      
        item = new SubtitleItem(context, R.string.tool_name_export, R.drawable.ic_export, R.string.tool_name_export, R.string.help_desc_export);
        item.putString("file", "dataexport/help");
        list.add(item);

        item = new SubtitleItem(context, R.string.tool_name_import, R.drawable.ic_import, R.string.tool_name_import, R.string.help_desc_import);
        item.putString("file", "dataimport/help");
        list.add(item);


        // This item gets no "file" entry, because onItemClick consumes its tap before any detail
        // screen is opened.
        item = new SubtitleItem(context, R.string.rate_the_app, R.drawable.ic_launcher, R.string.rate_the_app, R.string.help_desc_rate_the_app);
        list.add(item);

        HelpListAdapter adapter = new HelpListAdapter(context, list, isTwoPane());
        setWrappedAdapter(adapter);
        // Posting defers syncSelection to a later pass on the UI thread, after the adapter set
        // just above is attached to the RecyclerView.
        getRecyclerView().post(new Runnable() {
            @Override
            public void run() {
                syncSelection(getAdapter());
            }
        });
       
	}

}
