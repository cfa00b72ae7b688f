/*
 * Lists tags on a master/detail screen. The base class gets the list and detail fragments from
 * createMasterFragment and createDetailFragment and picks the layout through getLayoutResId. In
 * two-pane mode, a launch intent is not started: its tag id is loaded into the detail fragment in
 * place. In one pane the base class handles the intent. The floating button opens TagEditActivity
 * for a new tag with request code 2.
 */
package com.obdavan.android.password.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.ui.base.LockableMasterDetailActivity;
import com.obdavan.android.password.ui.fragment.TagDetailFragment;
import com.obdavan.android.password.ui.fragment.TagListFragment;

public class TagActivity extends LockableMasterDetailActivity implements View.OnClickListener {

    /**
     * args is ignored here and in newDetailFragment.
     */
    public TagListFragment newMasterFragment(Bundle args) {
        return new TagListFragment();
    }

    public TagDetailFragment newDetailFragment(Bundle args) {
        return new TagDetailFragment();
    }

    @Override
    public Fragment createDetailFragment(Bundle args) {
        return newDetailFragment(args);
    }

    @Override
    public void launchActivity(Intent intent) {
        if (isTwoPane()) {
            // -1 when the intent carries no _ID extra.
            long tagId = intent.getLongExtra(BaseColumns._ID, -1);
            ((TagDetailFragment) detailFragment).loadTag(tagId);
        } else {
            super.launchActivity(intent);
        }
    }

    @Override
    public Fragment createMasterFragment(Bundle args) {
        return newMasterFragment(args);
    }

    @Override
    protected int getLayoutResId() {
        // The layout choice follows isTwoPane.
        return isTwoPane() ? R.layout.activity_tag_two_panes : R.layout.activity_tag_one_pane;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_new) {
            TagEditActivity.startNew(this, 2);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findViewById returns null when the layout has no add_new view; the listener is then
        // skipped, but setFab still receives the null.
        FloatingActionButton addButton = findViewById(R.id.add_new);
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }
        setFab(addButton);
    }
}
