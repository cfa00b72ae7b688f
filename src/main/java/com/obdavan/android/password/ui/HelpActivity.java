/*
 * Help screen built on a master-detail base, with a help list as master and a help page as detail.
 * A tap on a list item arrives in launchActivity as an Intent whose "_position" extra indexes the
 * list adapter. The item's "file" string is loaded into the detail pane in two-pane layout, or
 * opened in HelpDetailActivity together with the item title otherwise.
 */
package com.obdavan.android.password.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obdavan.android.password.ui.base.LockableMasterDetailActivity;
import com.obdavan.android.password.ui.fragment.HelpDetailFragment;
import com.obdavan.android.password.ui.fragment.HelpListFragment;
import com.obdavan.android.ui.recylerview.ListItem;

public class HelpActivity extends LockableMasterDetailActivity {
	@Override
        public Fragment createMasterFragment(final Bundle arguments) {
            return newListFragment(arguments);
        }

	@Override
        public Fragment createDetailFragment(final Bundle arguments) {
            return newDetailFragment(arguments);
        }

	/**
	 * Starts the screen with no extras.
	 */
	public static void start(final Context context) {
		context.startActivity(new Intent(context, HelpActivity.class));
	}
        
        /**
         * The arguments bundle is not used.
         */
        public HelpListFragment newListFragment(final Bundle arguments) {
            return new HelpListFragment();
        }
        
        public HelpDetailFragment newDetailFragment(final Bundle arguments) {
            return new HelpDetailFragment();
        }

    @Override
    public void launchActivity(final Intent intent) {
        // Defaults to -1 when the extra is missing; the value is passed to getItem unchanged.
        int pos = intent.getIntExtra("_position", -1);
        ListItem item = (ListItem) ((HelpListFragment) masterFragment).getAdapter().getItem(pos);
        String filename = item.getString("file");
        // Items without a file name do nothing.
        if (! TextUtils.isEmpty(filename) ) {
            if (isTwoPane()) {
                ((HelpDetailFragment) detailFragment).loadHelp(filename);
            } else {
                HelpDetailActivity.start(this, filename, item.getTitle());
            }
        }
    }
}
