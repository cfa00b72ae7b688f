/*
 * Shows a tag's title and description as a detail list and handles edit, delete and cancel for
 * that tag. loadTag reads the row by id, adds only the non-empty fields to a PasswordDetailAdapter
 * and refreshes the toolbar. If the row is missing, the screen is closed in single-pane mode or
 * cleared in two-pane mode. onDataLoaded repeats that check whenever the registered tag loader
 * reports. Menu items, view clicks and edit results all go through handleMenuAction, and tagId is
 * the state they share: a value below 1 means no tag.
 */
package com.obdavan.android.password.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.fingersoft.android.loginbook.R;
import com.obdavan.android.password.PasswordApplication;
import com.obdavan.android.password.PreferencesHelper;
import com.obdavan.android.password.adapter.PasswordDetailAdapter;
import com.obdavan.android.password.ui.TagDetailActivity;
import com.obdavan.android.password.ui.TagEditActivity;
import com.obdavan.android.password.ui.base.MasterListFragment;

import java.util.ArrayList;
import java.util.List;

public class TagDetailFragment extends MasterListFragment implements View.OnClickListener {

    /**
     * Set by loadTag and put back to -1 by resetTag. The options menu and the edit and delete
     * actions read it.
     */
    private long tagId = -1;


    /**
     * Only non-empty values become rows. For example, a tag with an empty description shows a
     * single row.
     */
    private void addField(List<PasswordDetailAdapter.PasswordDetailItem> list, Cursor cursor, int icon, int title, String field) {


        String value = com.obdavan.android.results.Table.getString(cursor, field);
        if (value != null && value.length() > 0) {
            list.add(new PasswordDetailAdapter.PasswordDetailItem(PasswordApplication.getInstance(), icon, title, value, 0));
        }
    }


    /**
     * Clears both the id and the displayed list.
     */
    private void resetTag() {
        tagId = -1L;
        setWrappedAdapter(null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A delete reported by the edit screen (request 104) goes through the same delete path as
        // the menu item.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                int deleted = data.getIntExtra("deleted", 0);
                if (deleted == 1) {
                    handleMenuAction(R.id.delete);
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // The menu is only inflated when a tag is loaded, and a tag loaded after the menu was
        // made finds no item. Edit is hidden when the host is TagDetailActivity.
        MenuItem item = menu.findItem(R.id.edit);
        if (tagId > 0 && item != null) {
            item.setVisible(!(getActivity() instanceof TagDetailActivity));
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // With no tag loaded, no options menu is inflated.
        if (tagId > 0)
            inflater.inflate(R.menu.menu_options_password_detail, menu);
    }


    @Override
    public void onViewCreated(View v, Bundle state) {

        super.onViewCreated(v, state);
        setHasOptionsMenu(true);
        // The "TAG" loader calls back into onDataLoaded with its id.
        registerLoader(R.id.tag_detail_loader, "TAG");
    }


    public void loadTag(Long id) {

        // Ids below 1 clear the view instead of querying.
        if (id < 1) {
            resetTag();
            return;
        }

        // The id is stored before the query, so onDataLoaded can re-check it later.
        tagId = id;
        List<PasswordDetailAdapter.PasswordDetailItem> list = new ArrayList<>();
        FragmentActivity activity = getActivity();
        Cursor cursor = null;

        try {
            cursor = PasswordApplication.getInstance().getTagTable().queryById(id);
            // Only the first row of the cursor is read.
            if (cursor != null && cursor.moveToFirst()) {
                addField(list, cursor, R.drawable.misc_tag, R.string.tag_name, "title");
                addField(list, cursor, R.drawable.ic_comment_grey600_24dp, R.string.tag_description, "description");
            } else {
                // The row is gone. When isTwoPane() is false the hosting activity is
                // closed; otherwise only this view is cleared.
                if (!isTwoPane()) {
                    activity.finish();
                } else {
                    resetTag();
                }
                return;
            }

        } catch (Exception ex) {
            // the adapter is still set with the fields read so far
            logError("TagDetailFragment", ex);
        } finally {
            // The finally block closes the cursor on every path, including the early return.
            if (cursor != null)
                cursor.close();
        }

        // The "icon_in_view" preference, true by default, is handed to the adapter.
        setWrappedAdapter(new PasswordDetailAdapter(activity, list, PreferencesHelper.getBoolean(PasswordApplication.getInstance(), "icon_in_view", true)));
        scheduleToolbarUpdate();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Actions that handleMenuAction does not handle fall through to the superclass.
        return handleMenuAction(item.getItemId()) || super.onOptionsItemSelected(item);
    }


    @Override
    public void onDataLoaded(int loaderId) {

        if (loaderId == R.id.tag_detail_loader) {
            // The row is re-checked by a count on its id. A tag that was removed leads to the same
            // close-or-clear choice as in loadTag, and a tag that still exists is reloaded.
            if (PasswordApplication.getInstance().getTagTable().count("_id = " + tagId) == 0) {
                if (!isTwoPane()) {
                    getActivity().finish();
                } else {
                    resetTag();
                }
            } else {
                loadTag(tagId);
            }
        }
    }


    public boolean handleMenuAction(int menuItemId) {

        if (menuItemId == R.id.edit) {
            // Request 104 brings the edit screen's result back to onActivityResult.
            TagEditActivity.startEdit(this, 104, tagId);
            return true;

        } else if (menuItemId == R.id.delete) {
            // With isTwoPane() the delete is handed to the fragment tagged
            // "master_fragment", which must be a TagListFragment. Otherwise the caller gets
            // RESULT_OK with "_id" and "deleted" = 1.
            if (isTwoPane()) {
                TagListFragment masterList = (TagListFragment) getFragmentManager().findFragmentByTag("master_fragment");
                masterList.deleteTag(tagId);
                resetTag();
            } else {
                Intent intent = new Intent();
                intent.putExtra("_id", tagId);
                intent.putExtra("deleted", 1);
                Activity activity = getActivity();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
            return true;
        } else if (menuItemId == R.id.cancel) {
            // Cancel closes the hosting activity in both pane modes.
            getActivity().finish();
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        // A clicked view's id is treated as a menu action id, so only views whose ids are edit,
        // delete or cancel do anything.
        int menuItemId = v.getId();
        handleMenuAction(menuItemId);
    }

}
