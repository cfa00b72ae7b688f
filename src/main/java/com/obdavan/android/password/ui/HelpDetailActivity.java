/*
 * Single-pane host for one help page, started through start() with "helpFile" and "windowTitle"
 * extras. onCreate sets the title and adds the detail fragment, or finds it again after
 * recreation. onPostCreate then loads the named file into that fragment, so the fragment field
 * must have been set first. In tablet landscape the activity finishes at once.
 */
package com.obdavan.android.password.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.HelpDetailFragment;
import com.obdavan.android.util.DisplayUtils;

public class HelpDetailActivity extends LockableActivity {
	private HelpDetailFragment detailFragment;

	private CharSequence getTitleFromBundle(final Bundle savedInstanceState) {
		// An empty or missing "windowTitle" falls back to the generic help string.
		CharSequence title = getCharSequenceArg(savedInstanceState, "windowTitle");
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.help);
		}
		return title;
	}
        
        /**
         * The file name and title travel as extras that onCreate and onPostCreate read back.
         */
        public static void start(final Context context, final String file, final CharSequence title) {
		Intent intent = new Intent(context, HelpDetailActivity.class);
		intent.putExtra("helpFile", file);
		intent.putExtra("windowTitle", title);
		context.startActivity(intent);
        }
        
        @Override
        protected void onCreate(final Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
		// Finishes without building any UI in tablet landscape.
		if (DisplayUtils.isTabletLandscape()) {
			finish();
		} else {
			setContentView(R.layout.activity_generic_single_fragment);
			setTitle(getTitleFromBundle(savedInstanceState));
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Added only on a fresh start; after recreation the fragment manager already holds it
			// under the "help" tag, so it is looked up instead of being added twice.
			if (savedInstanceState == null) {
				detailFragment = new HelpDetailFragment();
				fragmentManager.beginTransaction().add(R.id.fragment_container, detailFragment, "help").commit();
			} else {
				detailFragment = (HelpDetailFragment) fragmentManager.findFragmentByTag("help");
			}
		}
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
		//
		// load the help file
		//
	    String helpFilename = getStringArg(savedInstanceState, "helpFile");
	    // Relies on detailFragment having been set in onCreate.
	    detailFragment.loadHelp(helpFilename);
        }
}
