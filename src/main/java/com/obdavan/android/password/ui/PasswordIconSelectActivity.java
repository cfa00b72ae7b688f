/*
 * Shows an icon picker as three swipeable tabs. Each tab is an IconPickerFragment, and its
 * "list_id" argument tells it which icon list to show. A caller opens the screen with start and
 * receives its answer in onActivityResult under the given request code; this class does not set
 * the result itself. The selected tab index is saved under "tab" and restored when the activity is
 * re-created.
 */
package com.obdavan.android.password.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.adapter.TabsAdapter;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.IconPickerFragment;

public class PasswordIconSelectActivity extends LockableActivity  {

    /**
     * Kept in a field so onSaveInstanceState can read the current page.
     */
    private ViewPager mViewPager;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PasswordIconSelectActivity.class), requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_icon_select);

        mViewPager = findViewById(R.id.pager);
        TabLayout pagerStrip = findViewById(R.id.tabs);

        TabsAdapter adapter = new TabsAdapter(this);

        // Each tab gets a new Bundle, so the three tabs do not share one argument object.
        Bundle args = new Bundle();
        // The list id is the same string resource that serves as the tab title.
        args.putInt("list_id", R.string.tab_social);
        adapter.addTab(R.string.tab_social, IconPickerFragment.class, args);

        args = new Bundle();
        args.putInt("list_id", R.string.card);
        adapter.addTab(R.string.card, IconPickerFragment.class, args);

        args = new Bundle();
        args.putInt("list_id", R.string.tab_misc);
        adapter.addTab(R.string.tab_misc, IconPickerFragment.class, args);

        mViewPager.setAdapter(adapter);
        // Called after setAdapter, so the strip builds one tab per adapter page and follows
        // swipes.
        pagerStrip.setupWithViewPager(mViewPager);

        // Only runs on re-creation; a fresh start, or a missing "tab" key, stays on index 0.
        if (savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt("tab", 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", mViewPager.getCurrentItem());
    }
}
