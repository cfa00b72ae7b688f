/*
 * Shows one tag on phones and in tablet portrait. The id is read with getLongArg, the collapsing
 * toolbar and action bar show the tag's title, and the TagDetailFragment from the layout loads the
 * tag. A loader registered for "TAG" reports changes to onDataLoaded, which re-reads the title. In
 * tablet landscape the activity finishes at once.
 */
package com.obdavan.android.password.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.ui.base.LockableActivity;
import com.obdavan.android.password.ui.fragment.TagDetailFragment;
import com.obdavan.android.util.DisplayUtils;

public class TagDetailActivity extends LockableActivity {

    /**
     * Set in onCreate and read again in onDataLoaded.
     */
    long tagId;

    /**
     * Falls back to the app name when no row has this id or the row's title is null. The same text
     * goes to the collapsing toolbar and, if present, the action bar.
     */
    private void updateTitle(long tagId) {

        final ContentValues tag = PasswordApplication.getInstance()
                .getTagTable().queryRowById(tagId);
        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        String text;
        if (tag == null) {
            text = getString(R.string.app_name);
        } else {
            text = tag.getAsString("title");
            if (text == null) {
                text = getString(R.string.app_name);
            }
        }

        collapsingToolbar.setTitle(text);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    /**
     * Re-reads the title after the tag table registered under this id changes, so it matches the
     * stored tag.
     */
    @Override
    protected void onDataLoaded(int loaderId) {
        if (loaderId == R.id.tag_detail_loader_activity) {
            updateTitle(tagId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes without setting a layout, so the rest of onCreate is skipped.
        if (DisplayUtils.isTabletLandscape()) {
            finish();
        } else {
            setContentView(R.layout.activity_tag_detail);
            tagId = getLongArg(savedInstanceState, BaseColumns._ID, -1);
            // Any id of 0 or below, including the -1 default when none was passed, stops creation
            // with an exception.
            if (tagId <= 0) {
                throw new IllegalArgumentException("ID is expected.");
            }
            updateTitle(tagId);

            final TagDetailFragment fragment = (TagDetailFragment) getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
            fragment.loadTag(tagId);

            // Registered after the first load; later reloads arrive in onDataLoaded with this
            // loader id.
            registerLoader(R.id.tag_detail_loader_activity, "TAG");

            final View editButton = findViewById(R.id.edit);
            // Looks the fragment up again on every click instead of reusing the local, so the
            // click reaches whichever fragment is attached at that time.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TagDetailFragment)getSupportFragmentManager()
                            .findFragmentById(R.id.detail_fragment)).handleMenuAction(R.id.edit);
                }
            });
        }

    }
}
